// Part of the stand-in game server: the store (credits bought in the app store, pitches, gold
// badges) and promo codes.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;

public class StoreMethods {

    /** The pitches the app offers (0 is the plain pitch every manager has) and its gold badges (1001 on). */
    private static final int PITCHES = 11;
    private static final int GOLD_BADGES = 20;
    private static final int FREE_BADGES = 72;

    static void register() {
        GameServer.register("addCredits", StoreMethods::addCredits);
        GameServer.register("getUserPitches", StoreMethods::getUserPitches);
        GameServer.register("setUserPitch", StoreMethods::setUserPitch);
        GameServer.register("setUserBadge", StoreMethods::setUserBadge);
        GameServer.register("addPromoCode", StoreMethods::addPromoCode);
    }

    /**
     * Adds the credits of a store purchase. The receipt (the order id) must be the one in the
     * purchase's json, and each receipt counts once. There is no store key here, so the signature
     * is not checked.
     */
    static JsonElement addCredits(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String receipt = request.text("receipt");
        int credits = request.number("credits", 0);
        if (receipt.isEmpty() || credits <= 0) {
            return GameServer.error(State.MISSING_PARAMETER, "The purchase's receipt and credits are needed");
        }
        String order;
        try {
            order = JsonParser.parseString(request.text("json")).getAsJsonObject().get("orderId").getAsString();
        } catch (RuntimeException e) {
            order = "";
        }
        if (!receipt.equals(order)) {
            return GameServer.error(State.VALIDATION, "The receipt does not match the purchase");
        }
        if (!state.receipts.add(receipt)) {
            return GameServer.error(State.VALIDATION, "This purchase has already been added");
        }
        user.credits += credits;
        return GameServer.ok(credits + " credits were added: you have " + user.credits);
    }

    /** The pitches the user owns: a bare array of their ids. */
    static JsonElement getUserPitches(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray pitches = new JsonArray();
        pitches.add("0");
        for (String pitch : user.pitches) {
            pitches.add(pitch);
        }
        return pitches;
    }

    /** Makes the pitch the user's own, buying it first with the store's pitchcost when he has not. */
    static JsonElement setUserPitch(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int pitch = request.number("pitchid", -1);
        if (pitch < 0 || pitch >= PITCHES) {
            return GameServer.error(State.NOT_FOUND, "No such pitch");
        }
        boolean buy = pitch != 0 && !user.pitches.contains(String.valueOf(pitch));
        int cost = state.price("pitchcost");
        if (buy && user.credits < cost) {
            return GameServer.shortOfCredits("This pitch", cost, user.credits);
        }
        if (buy) {
            user.credits -= cost;
            user.pitches.add(String.valueOf(pitch));
        }
        user.pitch = pitch;
        JsonObject data = new JsonObject();
        data.addProperty("purchased", buy);
        return GameServer.ok(buy ? "The pitch is yours: " + user.credits + " credits are left" : "Your pitch has been changed", data);
    }

    /**
     * Gives the active iTeam the badge. A gold badge (1001 on) is bought first with the store's
     * badgecost when the user has not bought it.
     */
    static JsonElement setUserBadge(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        int badge = request.number("badgeid", -1);
        boolean gold = badge > 1000 && badge <= 1000 + GOLD_BADGES;
        if (!gold && (badge < 0 || badge >= FREE_BADGES)) {
            return GameServer.error(State.NOT_FOUND, "No such badge");
        }
        boolean buy = gold && !user.badges.contains(String.valueOf(badge));
        int cost = state.price("badgecost");
        if (buy && user.credits < cost) {
            return GameServer.shortOfCredits("This badge", cost, user.credits);
        }
        if (buy) {
            user.credits -= cost;
            user.badges.add(String.valueOf(badge));
        }
        Team team = state.activeTeam(user);
        if (team != null) {
            team.badge = badge;
        }
        return GameServer.ok(buy ? "The badge is yours: " + user.credits + " credits are left" : "Your badge has been changed");
    }

    /** Redeems a promo code for its credits, once a user. */
    static JsonElement addPromoCode(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String code = request.text("promocode").trim().toUpperCase();
        Integer credits = state.promocodes.get(code);
        if (credits == null) {
            return GameServer.error(State.NOT_FOUND, code + " is not a promo code");
        }
        if (!user.promocodes.add(code)) {
            return GameServer.error(State.VALIDATION, "You have already used " + code);
        }
        user.credits += credits;
        return GameServer.ok(code + " gave you " + credits + " credits");
    }
}
