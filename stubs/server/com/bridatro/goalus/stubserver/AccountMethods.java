// Part of the stand-in game server: managers' accounts (registration, e-mail and social sign-in,
// sign-out, password reminder, device details, GDPR answer, profile and settings, app update
// check, badges owned) and the manager profile page.
package com.bridatro.goalus.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import com.bridatro.goalus.stubserver.State.App;
import com.bridatro.goalus.stubserver.State.Club;
import com.bridatro.goalus.stubserver.State.Team;
import com.bridatro.goalus.stubserver.State.User;

public class AccountMethods {

    private static final int MIN_PASSWORD = 6;

    static void register() {
        GameServer.register("addUser", AccountMethods::addUser);
        GameServer.register("setLogin", AccountMethods::setLogin);
        GameServer.register("setSocialLogin", AccountMethods::setSocialLogin);
        GameServer.register("setLogout", AccountMethods::setLogout);
        GameServer.register("addPasswordReminder", AccountMethods::addPasswordReminder);
        GameServer.register("setDeviceSettings", AccountMethods::setDeviceSettings);
        GameServer.register("setExistingUserInfo", AccountMethods::setExistingUserInfo);
        GameServer.register("getGdprStatus", AccountMethods::getGdprStatus);
        GameServer.register("setGdprStatus", AccountMethods::setGdprStatus);
        GameServer.register("getAppUpdate", AccountMethods::getAppUpdate);
        GameServer.register("getUser", AccountMethods::getUser);
        GameServer.register("updateUser", AccountMethods::updateUser);
        GameServer.register("addVerifyEmail", AccountMethods::addVerifyEmail);
        GameServer.register("getUserBadges", AccountMethods::getUserBadges);
        GameServer.register("getManagerDetails", AccountMethods::getManagerDetails);
    }

    /** Registers a manager with e-mail and password, and signs him in. */
    static JsonElement addUser(Request request, State state) {
        String email = request.text("email").trim();
        if (email.isEmpty() || request.text("password").isEmpty() || request.text("firstname").isEmpty()
                || request.text("lastname").isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "Name, e-mail address and password are all needed");
        }
        if (request.text("password").length() < MIN_PASSWORD) {
            return GameServer.error(State.VALIDATION, "The password must be at least " + MIN_PASSWORD + " characters");
        }
        // Unlike updateUser, this path makes no format check on the address; only its emptiness
        // and an existing account with the same address stop it.
        if (state.userByEmail(email) != null) {
            return GameServer.error(State.EMAIL_EXISTS, "An account with " + email + " already exists");
        }
        User user = new User();
        user.email = email;
        user.password = request.text("password");
        user.firstname = request.text("firstname");
        user.lastname = request.text("lastname");
        // The date of birth is stored unchecked; age gives 0 for anything that is not three parts
        // separated by slashes.
        user.dob = request.text("dob");
        user.supportsid = request.text("supportsid");
        user.twitter = request.text("twitter");
        user.mobile = request.text("mobile");
        user.sendemail = "1".equals(request.param("sendemail"));
        state.addUser(user);
        return signedIn(state, user, false, "Welcome, " + user.firstname);
    }

    /**
     * Signs in with e-mail and password. After a wrong password (code 9) the app asks for the
     * account's own password and sends it again as fitpassword.
     */
    static JsonElement setLogin(Request request, State state) {
        String email = request.text("email");
        if (email.isEmpty() || request.text("password").isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "E-mail address and password are needed");
        }
        User user = state.userByEmail(email);
        if (user == null) {
            return GameServer.error(State.NOT_FOUND, "No account was found for " + email);
        }
        if (user.password == null
                || !(user.password.equals(request.param("password")) || user.password.equals(request.param("fitpassword")))) {
            return GameServer.error(State.WRONG_PASSWORD, "The password for " + email + " is not correct");
        }
        return signedIn(state, user, false, "Welcome back, " + user.firstname);
    }

    /**
     * Signs in with a social profile ("user": UID, email, firstName, lastName, birthDay, birthMonth,
     * birthYear). A new identity makes a new account, unless an e-mail account has the same
     * address: then its password must come along (code 9 until it does), and the identity is
     * linked to it.
     */
    static JsonElement setSocialLogin(Request request, State state) {
        JsonObject profile;
        try {
            profile = JsonParser.parseString(request.text("user")).getAsJsonObject();
        } catch (RuntimeException e) {
            return GameServer.error(State.MISSING_PARAMETER, "No social profile was sent");
        }
        String uid = text(profile, "UID");
        String email = text(profile, "email");
        if (uid.isEmpty()) {
            return GameServer.error(State.MISSING_PARAMETER, "The social profile has no UID");
        }
        for (User user : state.users) {
            if (uid.equals(user.socialUid)) {
                return signedIn(state, user, false, "Welcome back, " + user.firstname);
            }
        }
        User existing = email.isEmpty() ? null : state.userByEmail(email);
        if (existing != null) {
            if (existing.password == null || !existing.password.equals(request.param("password"))) {
                return GameServer.error(State.WRONG_PASSWORD, "Enter the password of " + email + " to link the accounts");
            }
            existing.socialUid = uid;
            return signedIn(state, existing, false, "Your accounts are linked");
        }
        User user = new User();
        user.socialUid = uid;
        user.email = email;
        user.verified = !email.isEmpty();
        user.firstname = text(profile, "firstName");
        user.lastname = text(profile, "lastName");
        if (!text(profile, "birthYear").isEmpty()) {
            user.dob = text(profile, "birthDay") + "/" + text(profile, "birthMonth") + "/" + text(profile, "birthYear");
        }
        user.supportsid = request.text("supportsid");
        user.twitter = request.text("twitter");
        user.mobile = request.text("mobile");
        state.addUser(user);
        return signedIn(state, user, true, "Welcome, " + user.firstname);
    }

    static JsonElement setLogout(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        state.closeSession(request.param("sessionid"));
        return GameServer.ok("Signed out");
    }

    static JsonElement addPasswordReminder(Request request, State state) {
        String email = request.text("email");
        User user = email.isEmpty() ? null : state.userByEmail(email);
        if (user == null || user.password == null) {
            return GameServer.error(State.NOT_FOUND, "No account with a password was found for " + email);
        }
        // No e-mail is sent here; only the reply text says that a reminder went out.
        return GameServer.ok("A password reminder has been sent to " + user.email);
    }

    /** Takes the device's push token; the stand-in sends no pushes, so it keeps none. */
    static JsonElement setDeviceSettings(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        return GameServer.ok("Device settings saved");
    }

    /** Takes what the device tells about itself (its id, model and system), which nothing here reads. */
    static JsonElement setExistingUserInfo(Request request, State state) {
        if (request.user() == null) {
            return GameServer.noSession();
        }
        return GameServer.ok("Details saved");
    }

    static JsonElement getGdprStatus(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonObject data = new JsonObject();
        data.addProperty("gdprseen", user.gdprOptin != null);
        data.addProperty("optin", user.gdprOptin == null ? "" : user.gdprOptin ? "1" : "0");
        return GameServer.ok(user.gdprOptin == null ? "Not answered" : "Answered", data);
    }

    static JsonElement setGdprStatus(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String optin = request.text("optin");
        if (!optin.equals("1") && !optin.equals("0")) {
            return GameServer.error(State.MISSING_PARAMETER, "optin must be 1 or 0");
        }
        user.gdprOptin = optin.equals("1");
        return GameServer.ok("Your marketing preferences are saved");
    }

    /**
     * Offers the update when the app's version is older than the latest; otherwise, or when the
     * app sends no version, the reply has no alert type and the app shows nothing.
     */
    static JsonElement getAppUpdate(Request request, State state) {
        String version = request.text("version");
        if (version.isEmpty() || compareVersions(version, state.update.version) >= 0) {
            return GameServer.ok("The app is up to date");
        }
        JsonObject reply = GameServer.ok("Version " + state.update.version + " is available");
        reply.addProperty("id", state.update.id);
        reply.addProperty("type", "update");
        reply.addProperty("title", state.update.title);
        reply.addProperty("body", state.update.body);
        reply.addProperty("link", state.update.link);
        // The external flag is always "1", whatever the update's link is.
        reply.addProperty("external", "1");
        return reply;
    }

    /** The user's settings, as the settings screen reads them. */
    static JsonElement getUser(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        Team team = state.activeTeam(user);
        JsonObject reply = GameServer.ok(user.firstname + " " + user.lastname);
        reply.addProperty("userid", String.valueOf(user.id));
        reply.addProperty("firstname", user.firstname);
        reply.addProperty("lastname", user.lastname);
        reply.addProperty("email", user.email == null ? "" : user.email);
        // The reply's image, password and promocode are fixed empty strings, whatever the account
        // holds.
        reply.addProperty("image", "");
        reply.addProperty("password", "");
        reply.addProperty("promocode", "");
        reply.addProperty("teamname", team == null ? "" : team.name);
        reply.addProperty("badgeid", String.valueOf(team == null ? 0 : team.badge));
        reply.addProperty("sendemail", user.sendemail ? "1" : "0");
        reply.addProperty("sendpush", user.sendpush ? "1" : "0");
        reply.addProperty("dob", user.dob);
        reply.addProperty("supportsid", user.supportsid);
        reply.addProperty("supportsteam", supportsName(state, user));
        reply.addProperty("supports", supportsName(state, user));
        reply.addProperty("twitter", user.twitter);
        reply.addProperty("mobile", user.mobile);
        return reply;
    }

    /**
     * Changes the settings that were sent. The settings screen sends oldpassword and newpassword
     * and supportsid; the older client call sends password and supports. The team name and badge
     * are those of the active team.
     */
    static JsonElement updateUser(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        String email = request.param("email");
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return GameServer.error(State.VALIDATION, email + " is not a valid e-mail address");
            }
            if (state.userByEmail(email) != null) {
                return GameServer.error(State.EMAIL_EXISTS, "An account with " + email + " already exists");
            }
        }
        String newPassword = request.param("newpassword") != null ? request.param("newpassword") : request.param("password");
        if (request.param("newpassword") != null && !request.text("oldpassword").equals(user.password)) {
            return GameServer.error(State.WRONG_PASSWORD, "The current password is not correct");
        }
        if (newPassword != null && newPassword.length() < MIN_PASSWORD) {
            return GameServer.error(State.VALIDATION, "The password must be at least " + MIN_PASSWORD + " characters");
        }
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            user.email = email;
            user.verified = false;
        }
        if (newPassword != null) {
            user.password = newPassword;
        }
        if (request.param("firstname") != null) {
            user.firstname = request.param("firstname");
        }
        if (request.param("lastname") != null) {
            user.lastname = request.param("lastname");
        }
        if (request.param("supportsid") != null || request.param("supports") != null) {
            user.supportsid = request.param("supportsid") != null ? request.param("supportsid") : request.param("supports");
        }
        if (request.param("twitter") != null) {
            user.twitter = request.param("twitter");
        }
        if (request.param("mobile") != null) {
            user.mobile = request.param("mobile");
        }
        if (request.param("sendpush") != null) {
            user.sendpush = "1".equals(request.param("sendpush"));
        }
        if (request.param("sendemail") != null) {
            user.sendemail = "1".equals(request.param("sendemail"));
        }
        Team team = state.activeTeam(user);
        if (team != null && request.param("teamname") != null && !request.text("teamname").trim().isEmpty()) {
            team.name = request.text("teamname").trim();
        }
        if (team != null && request.param("badgeid") != null) {
            team.badge = request.number("badgeid", team.badge);
        }
        return GameServer.ok("Your details have been updated");
    }

    static JsonElement addVerifyEmail(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        if (user.verified) {
            return GameServer.ok(user.email + " is already verified");
        }
        // No e-mail is sent and verified is left as it is, so repeated calls keep giving this same
        // reply until something else sets verified.
        return GameServer.ok("A verification e-mail has been sent to " + user.email);
    }

    /** The gold badges the user has bought: a bare array of their ids. */
    static JsonElement getUserBadges(Request request, State state) {
        User user = request.user();
        if (user == null) {
            return GameServer.noSession();
        }
        JsonArray badges = new JsonArray();
        for (String badge : user.badges) {
            badges.add(badge);
        }
        return badges;
    }

    /**
     * A manager's profile (managerid; empty for the user himself): his teams by competition,
     * his levels and date of birth, and his credits when it is his own.
     */
    static JsonElement getManagerDetails(Request request, State state) {
        User viewer = request.user();
        if (viewer == null) {
            return GameServer.noSession();
        }
        User manager = request.text("managerid").isEmpty() ? viewer : state.user(request.number("managerid", 0));
        if (manager == null) {
            return GameServer.error(State.NOT_FOUND, "No such manager");
        }
        boolean mine = manager == viewer;
        JsonArray comps = new JsonArray();
        int[] best = new int[8];
        for (App app : state.apps) {
            JsonArray teams = new JsonArray();
            for (Team t : state.teamsOf(manager)) {
                if (t.app == app.appid) {
                    teams.add(TeamMethods.teamEntry(t));
                    best[app.apptype] = Math.max(best[app.apptype], t.points);
                }
            }
            if (teams.size() > 0) {
                JsonObject comp = new JsonObject();
                comp.addProperty("comp", app.name);
                comp.addProperty("active", "a".equals(app.status));
                comp.addProperty("compid", app.appid);
                comp.addProperty("comptypeid", String.valueOf(app.apptype));
                comp.add("teams", teams);
                comps.add(comp);
            }
        }
        JsonObject reply = GameServer.ok(manager.firstname + " " + manager.lastname);
        reply.addProperty("firstname", manager.firstname);
        reply.addProperty("lastname", manager.lastname);
        // The profile image is a fixed empty string here as well.
        reply.addProperty("image", "");
        reply.add("comps", comps);
        reply.addProperty("level", String.valueOf(level(Math.max(best[1], best[7]))));
        reply.addProperty("eurolevel", String.valueOf(level(best[2])));
        reply.addProperty("interlevel", String.valueOf(level(Math.max(best[3], best[4]))));
        reply.addProperty("coach", manager.coach ? "1" : "0");
        reply.addProperty("ismine", mine ? "1" : "0");
        reply.addProperty("isblocked", viewer.blocked.contains(manager.id) ? "1" : "0");
        reply.add("trophies", ManagerMethods.trophies(state, manager));
        reply.addProperty("supports", supportsName(state, manager));
        reply.addProperty("joined", State.time(manager.joined).substring(0, 10));
        if (mine) {
            reply.addProperty("credits", String.valueOf(manager.credits));
            reply.addProperty("creditsescrow", String.valueOf(manager.escrow));
            reply.addProperty("unread", manager.unread);
        }
        if (manager.dob.split("/").length == 3) {
            reply.addProperty("dob", manager.dob);
        }
        return reply;
    }

    /** Opens a session and answers as the sign-in and registration screens read it. */
    private static JsonElement signedIn(State state, User user, boolean newUser, String description) {
        JsonObject data = new JsonObject();
        data.addProperty("sessionid", state.openSession(user));
        data.addProperty("userid", String.valueOf(user.id));
        data.addProperty("age", String.valueOf(age(user.dob)));
        data.addProperty("supportsid", user.supportsid);
        data.addProperty("createteam", state.teamsOf(user).isEmpty());
        data.addProperty("newuser", newUser);
        return GameServer.ok(description, data);
    }

    /** Age in whole years from a d/m/yyyy date of birth; 0 when there is none. */
    private static int age(String dob) {
        String[] parts = dob.split("/");
        if (parts.length != 3) {
            return 0;
        }
        try {
            Calendar now = Calendar.getInstance();
            int day = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[2].trim());
            int monthNow = now.get(Calendar.MONTH) + 1;
            if (monthNow < month || (monthNow == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return Math.max(age, 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reputation level 1 to 10 from a manager's best points in that kind of competition. */
    static int level(int points) {
        return Math.min(10, 1 + points / 100);
    }

    private static String supportsName(State state, User user) {
        try {
            Club club = state.club(Integer.parseInt(user.supportsid));
            return club == null ? "" : club.name;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int cmp = Integer.compare(part(x, i), part(y, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }
}
