/*
 * Outcome categories of a web client call, with NO_ERROR for none.
 */
package com.bridatro.goalus.webClient;

public enum ClientError
{
   NO_ERROR,
   CONNECTION_ERROR,
   NO_CONNECTION,
   WRONG_SERVER_RESPONCE
}
