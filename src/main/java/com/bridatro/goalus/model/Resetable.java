/*
 * A package-private contract for singletons that resetNormal returns to their initial state;
 * TeamManager implements it.
 */
package com.bridatro.goalus.model;

interface Resetable {
    
    public void resetNormal();

}
