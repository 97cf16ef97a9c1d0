/* Stand-in for the Baidu passport service that the passport SDK (com.baidu.sapi2) and the PCS
 * sign-in (com.baidu.pcs) talk to, which can't be had here: it keeps accounts and sessions in
 * memory, signs in a login name with a non-empty password, registers phones, and issues random
 * session tokens (BDUSS, ptoken, stoken, access tokens). Nothing goes over the network; all is
 * forgotten when the process ends, but an account's uid comes from its user name (or phone), and
 * its BDUSS and access tokens end with ".uid.name" (see tokenAccount), so the server stand-in knows
 * the same user in every process. */
package com.baidu.sapi2;

import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.LogoutResponse;
import com.baidu.sapi2.model.PhoneRegResponse;
import com.baidu.sapi2.model.SuggestNameResponse;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-process passport: accounts, sessions and the requests of the passport SDK (same shapes as
 * SapiHelper), answered on a worker thread through the request's SapiCallBack.
 * <p>
 * Sign-in rules: a phone number or e-mail address must belong to an account; any other login name
 * that is a well-formed user name signs in, and the first sign-in of a new name opens an account
 * with that password. A known account needs its own password.
 */
public final class LocalPassport {

    /** Success. */
    public static final int OK = 0;
    /** The login name or phone number is empty or malformed. */
    public static final int ERROR_NAME_FORMAT = 1;
    /** No account has this phone number or e-mail address. */
    public static final int ERROR_NO_ACCOUNT = 2;
    /** The password does not match the account. */
    public static final int ERROR_WRONG_PASSWORD = 4;
    /** The verify (SMS) code is missing or wrong. */
    public static final int ERROR_VERIFY_CODE = 6;
    /** The password is empty. */
    public static final int ERROR_PASSWORD_FORMAT = 120013;
    /** The user name or phone number already belongs to an account. */
    public static final int ERROR_ALREADY_TAKEN = 160105;
    /** The account already has a user name. */
    public static final int ERROR_HAS_USERNAME = 160104;
    /** The session (BDUSS/ptoken) is not a live one. */
    public static final int ERROR_SESSION_INVALID = 160107;
    /** The user name is not a well-formed one. */
    public static final int ERROR_USERNAME_LIMIT = 160110;
    /** No picture verify code is pending, so there is no image to give. */
    public static final int ERROR_NO_IMAGE = -200;
    /** A picture verify code is asked for: the LoginResponse holds its vcodestr. */
    public static final int ERROR_NEED_VERIFY_CODE = 257;

    /** Lifetime of an access token: 30 days. */
    public static final long ACCESS_TOKEN_LIFETIME_SECONDS = 30L * 24 * 60 * 60;

    private static final String TOKEN_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-~";

    private static LocalPassport instance = null;

    /** One account of the passport. */
    private static final class Account {
        String uid;
        String username = "";
        String phone;
        String email;
        String password;
        /** The vcodestr of the picture code asked for since a wrong password, or null. */
        String vcodeStr;
    }

    /** One signed-in session. */
    private static final class Session {
        String uid;
        String bduss;
        String ptoken;
        String stoken;
    }

    /** A granted access token. */
    private static final class Token {
        String uid;
        String bduss;
        long expiresAt;
    }

    /** Result of an OAuth sign-in: code OK with the token fields set, or an error code. */
    public static final class Grant {
        public int code;
        public String accessToken;
        /** Absolute expiry time in epoch milliseconds. */
        public long expiresAt;
        public String bduss;
        public String uid;
        public String displayName;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
    private final Map<String, Session> sessionsByBduss = new HashMap<String, Session>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Code of each picture verify code asked for, by vcodestr. */
    private final Map<String, String> verifyCodes = new HashMap<String, String>();

    /** Bumped by cancelRequest; a request started under an older value delivers nothing. */
    private volatile int generation = 0;
    private int pending = 0;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LocalPassport");
            t.setDaemon(true);
            return t;
        }
    });

    private LocalPassport() {
    }

    public static synchronized LocalPassport getInstance() {
        if (instance == null) {
            instance = new LocalPassport();
        }
        return instance;
    }

    // ---------------------------------------------------------------- SapiHelper-shaped requests

    /**
     * Signs in. Answers a LoginResponse with code OK, or an error code (ERROR_NAME_FORMAT,
     * ERROR_NO_ACCOUNT, ERROR_WRONG_PASSWORD, ERROR_PASSWORD_FORMAT) and no payload.
     *
     * @param isPhone whether username is a phone number
     */
    public boolean login(SapiCallBack callBack, final boolean isPhone, final String username,
            final String password, String vcode, String vcodeStr) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return signIn(isPhone, username, password);
            }
        });
    }

    /**
     * Sends an SMS code to a phone that has no account yet. As there is no SMS here, the code is
     * kept for lastSmsCode to show.
     */
    public boolean getSmsCode(SapiCallBack callBack, final String phone, String vcode, String vcodeStr) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return new Object[] {Integer.valueOf(issueSmsCode(phone)), null};
            }
        });
    }

    /**
     * Checks a value before registration: type "phone", "email" or "username". Answers OK when the
     * value is well-formed and free, ERROR_NAME_FORMAT or ERROR_ALREADY_TAKEN otherwise.
     */
    public boolean regDataCheck(SapiCallBack callBack, final String val, final String type, String sms) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return new Object[] {Integer.valueOf(checkRegData(val, type)), null};
            }
        });
    }

    /**
     * Sign-ins through login never ask for a picture code, so there is no image: answers
     * ERROR_NO_IMAGE.
     */
    public boolean getVerifyImg(SapiCallBack callBack, String vcodeStr) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return new Object[] {Integer.valueOf(ERROR_NO_IMAGE), null};
            }
        });
    }

    /**
     * Tells whether a user name is taken and suggests free names like it.
     */
    public boolean getSuggestName(SapiCallBack callBack, final String username) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return suggestNames(username);
            }
        });
    }

    /**
     * Registers a phone with the SMS code sent to it; the SMS code becomes the account's password.
     * Answers a PhoneRegResponse with the first session.
     */
    public boolean phoneReg(SapiCallBack callBack, final String phone, String vcode, String vcodeStr,
            final String smsCode) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return registerPhone(phone, smsCode);
            }
        });
    }

    /**
     * Ends the session of bduss. Answers a LogoutResponse, or ERROR_SESSION_INVALID.
     */
    public boolean logout(SapiCallBack callBack, String uid, final String bduss, String username) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return endSession(bduss);
            }
        });
    }

    /**
     * Gives a user name to the account of a session that has none, and renews the session.
     */
    public boolean fillUname(SapiCallBack callBack, final String bduss, final String ptoken,
            final String username) {
        return submit(callBack, new Request() {
            @Override
            public Object[] run() {
                return fillUsername(bduss, ptoken, username);
            }
        });
    }

    /**
     * Drops the answers of every request still running.
     *
     * @return whether a request was running
     */
    public boolean cancelRequest() {
        synchronized (this) {
            generation++;
            return pending > 0;
        }
    }

    /**
     * @return the last SMS code sent to phone and not used yet, or null
     */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- OAuth and token look-ups

    /**
     * OAuth sign-in with a user name, phone number or e-mail address: on success a new access
     * token for ACCESS_TOKEN_LIFETIME_SECONDS, with the BDUSS of a new session.
     */
    public synchronized Grant grantToken(String loginName, String password) {
        Grant grant = new Grant();
        Object[] result = signIn(Utils.isValidPhone(loginName), loginName, password);
        grant.code = ((Integer) result[0]).intValue();
        if (grant.code == OK) {
            LoginResponse response = (LoginResponse) result[1];
            Token token = new Token();
            token.uid = response.mUid;
            token.bduss = response.mBduss;
            token.expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME_SECONDS * 1000L;
            String accessToken = "21." + randomToken(32) + owner(accountsByUid.get(response.mUid));
            tokens.put(accessToken, token);

            grant.accessToken = accessToken;
            grant.expiresAt = token.expiresAt;
            grant.bduss = response.mBduss;
            grant.uid = response.mUid;
            grant.displayName = displayName(accountsByUid.get(response.mUid));
        }
        return grant;
    }

    /**
     * @return {user id, display name} of a live access token, or null
     */
    public synchronized String[] tokenOwner(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        if (token == null) {
            return null;
        }
        if (System.currentTimeMillis() >= token.expiresAt) {
            tokens.remove(accessToken);
            return null;
        }
        Account account = accountsByUid.get(token.uid);
        return account == null ? null : new String[] {account.uid, displayName(account)};
    }

    /**
     * Ends an access token and the session it was granted with.
     *
     * @return false when the token was not a live one
     */
    public synchronized boolean expireToken(String accessToken) {
        Token token = accessToken == null ? null : tokens.remove(accessToken);
        if (token == null) {
            return false;
        }
        sessionsByBduss.remove(token.bduss);
        return System.currentTimeMillis() < token.expiresAt;
    }

    /**
     * The account a BDUSS or access token of this passport was issued to, read from the token
     * itself, as a server does in any process.
     *
     * @return {uid, user name ("" for none)}, or null for another token
     */
    public static String[] tokenAccount(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        int n = parts.length;
        if (n < 3 || !parts[n - 2].matches("[0-9]{1,18}")) {
            return null;
        }
        try {
            return new String[] {parts[n - 2],
                new String(Base64.getUrlDecoder().decode(parts[n - 1]), StandardCharsets.UTF_8)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the user id of a live BDUSS, or null
     */
    public synchronized String bdussOwner(String bduss) {
        Session session = bduss == null ? null : sessionsByBduss.get(bduss);
        return session == null ? null : session.uid;
    }

    // ---------------------------------------------------------------- the passport's rules

    private synchronized Object[] signIn(boolean isPhone, String loginName, String password) {
        String name = loginName == null ? "" : loginName.trim();
        if (name.length() == 0 || (isPhone && !Utils.isValidPhone(name))) {
            return error(ERROR_NAME_FORMAT);
        }
        if (password == null || password.length() == 0) {
            return error(ERROR_PASSWORD_FORMAT);
        }
        Account account;
        if (isPhone) {
            account = findByPhone(name);
            if (account == null) {
                return error(ERROR_NO_ACCOUNT);
            }
        } else {
            account = findByUsername(name);
            if (account == null) {
                account = findByEmail(name);
            }
            if (account == null && (Utils.isValidPhone(name) || name.contains("@"))) {
                account = findByPhone(name);
                if (account == null) {
                    return error(ERROR_NO_ACCOUNT);
                }
            }
        }
        if (account == null) {
            if (!Utils.isValidUsername(name)) {
                return error(ERROR_NAME_FORMAT);
            }
            account = newAccount(name);
            account.username = name;
            account.password = password;
        } else if (!account.password.equals(password)) {
            return error(ERROR_WRONG_PASSWORD);
        }

        Session session = newSession(account);
        LoginResponse response = new LoginResponse();
        response.mUsername = account.username;
        response.mUid = account.uid;
        response.mEmail = account.email == null ? "" : account.email;
        response.mWeakPass = password.length() < 6 ? 1 : 0;
        response.mBduss = session.bduss;
        response.mPtoken = session.ptoken;
        response.mStoken = session.stoken;
        response.mAuth = "";
        return new Object[] {Integer.valueOf(OK), response};
    }

    private synchronized int issueSmsCode(String phone) {
        if (!Utils.isValidPhone(phone)) {
            return ERROR_NAME_FORMAT;
        }
        if (findByPhone(phone) != null) {
            return ERROR_ALREADY_TAKEN;
        }
        smsCodes.put(phone, String.format(Locale.US, "%06d", Integer.valueOf(random.nextInt(1000000))));
        return OK;
    }

    private synchronized int checkRegData(String val, String type) {
        if ("phone".equalsIgnoreCase(type)) {
            if (!Utils.isValidPhone(val)) {
                return ERROR_NAME_FORMAT;
            }
            return findByPhone(val) == null ? OK : ERROR_ALREADY_TAKEN;
        }
        if ("email".equalsIgnoreCase(type)) {
            if (!Utils.isValidEmail(val)) {
                return ERROR_NAME_FORMAT;
            }
            return findByEmail(val) == null ? OK : ERROR_ALREADY_TAKEN;
        }
        if (!Utils.isValidUsername(val)) {
            return ERROR_NAME_FORMAT;
        }
        return findByUsername(val) == null ? OK : ERROR_ALREADY_TAKEN;
    }

    private synchronized Object[] suggestNames(String username) {
        if (!Utils.isValidUsername(username)) {
            return error(ERROR_USERNAME_LIMIT);
        }
        SuggestNameResponse response = new SuggestNameResponse();
        response.mIsExists = findByUsername(username) != null;
        for (int n = 1; response.mSuggestList.size() < 3 && n < 1000; n++) {
            String candidate = username + n;
            if (Utils.isValidUsername(candidate) && findByUsername(candidate) == null) {
                response.mSuggestList.add(candidate);
            }
        }
        return new Object[] {Integer.valueOf(OK), response};
    }

    private synchronized Object[] registerPhone(String phone, String smsCode) {
        if (!Utils.isValidPhone(phone)) {
            return error(ERROR_NAME_FORMAT);
        }
        if (findByPhone(phone) != null) {
            return error(ERROR_ALREADY_TAKEN);
        }
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(smsCode)) {
            return error(ERROR_VERIFY_CODE);
        }
        smsCodes.remove(phone);
        Account account = newAccount(phone);
        account.phone = phone;
        account.password = smsCode;

        Session session = newSession(account);
        PhoneRegResponse response = new PhoneRegResponse();
        response.mUid = account.uid;
        response.mBduss = session.bduss;
        response.mPtoken = session.ptoken;
        response.mStoken = session.stoken;
        return new Object[] {Integer.valueOf(OK), response};
    }

    private synchronized Object[] endSession(String bduss) {
        Session session = bduss == null ? null : sessionsByBduss.remove(bduss);
        if (session == null) {
            return error(ERROR_SESSION_INVALID);
        }
        Account account = accountsByUid.get(session.uid);
        LogoutResponse response = new LogoutResponse();
        response.mUid = session.uid;
        response.mBduss = bduss;
        response.mUsername = account == null ? "" : account.username;
        return new Object[] {Integer.valueOf(OK), response};
    }

    private synchronized Object[] fillUsername(String bduss, String ptoken, String username) {
        Session session = bduss == null ? null : sessionsByBduss.get(bduss);
        if (session == null || (ptoken != null && !ptoken.equals(session.ptoken))) {
            return error(ERROR_SESSION_INVALID);
        }
        Account account = accountsByUid.get(session.uid);
        if (account == null) {
            return error(ERROR_SESSION_INVALID);
        }
        if (Utils.isValid(account.username)) {
            return error(ERROR_HAS_USERNAME);
        }
        if (!Utils.isValidUsername(username)) {
            return error(ERROR_USERNAME_LIMIT);
        }
        if (findByUsername(username) != null) {
            return error(ERROR_ALREADY_TAKEN);
        }
        account.username = username;
        sessionsByBduss.remove(bduss);
        Session renewed = newSession(account);

        FillUnameResponse response = new FillUnameResponse();
        response.mBduss = renewed.bduss;
        response.mPtoken = renewed.ptoken;
        response.mStoken = renewed.stoken;
        return new Object[] {Integer.valueOf(OK), response};
    }

    // ---------------------------------------------------------------- for the native stand-in of sapi_v4

    /**
     * The passport SDK's sign-in: after a wrong password the account asks for a picture code, and
     * until the code of its vcodestr comes with the password it answers ERROR_NEED_VERIFY_CODE (no
     * code given) or ERROR_VERIFY_CODE (a wrong one), each with a LoginResponse holding a new
     * vcodestr.
     */
    private synchronized Object[] signIn(boolean isPhone, String loginName, String password, String vcodeStr,
            String vcode) {
        String name = loginName == null ? "" : loginName.trim();
        Account account = isPhone ? findByPhone(name) : findByUsername(name);
        if (account != null && account.vcodeStr != null
                && !(account.vcodeStr.equals(vcodeStr) && verifyCodes.get(vcodeStr).equalsIgnoreCase(vcode))) {
            LoginResponse response = new LoginResponse();
            response.mNeedVerifyCode = true;
            response.mVcodeStr = newVerifyCode(account);
            return new Object[] {Integer.valueOf(vcodeStr == null ? ERROR_NEED_VERIFY_CODE : ERROR_VERIFY_CODE),
                    response};
        }
        Object[] result = signIn(isPhone, name, password);
        if (account != null && ((Integer) result[0]).intValue() == ERROR_WRONG_PASSWORD) {
            newVerifyCode(account);
        } else if (account != null) {
            verifyCodes.remove(account.vcodeStr);
            account.vcodeStr = null;
        }
        return result;
    }

    /**
     * @return a new code for the picture of vcodeStr, or null when no sign-in asks for it
     */
    private synchronized String verifyImageCode(String vcodeStr) {
        if (vcodeStr == null || !verifyCodes.containsKey(vcodeStr)) {
            return null;
        }
        verifyCodes.put(vcodeStr, randomCode());
        return verifyCodes.get(vcodeStr);
    }

    /**
     * The passport SDK's loga: a new auth token for a live session of uid, found by its stoken.
     */
    private synchronized Object[] auth(String uid, String stoken) {
        for (Session session : sessionsByBduss.values()) {
            if (session.stoken.equals(stoken) && session.uid.equals(uid)) {
                return new Object[] {Integer.valueOf(OK), randomToken(32)};
            }
        }
        return error(ERROR_SESSION_INVALID);
    }

    // ---------------------------------------------------------------- helpers

    /** Asks the account for a new picture verify code. @return its vcodestr */
    private String newVerifyCode(Account account) {
        verifyCodes.remove(account.vcodeStr);
        account.vcodeStr = randomToken(32);
        verifyCodes.put(account.vcodeStr, randomCode());
        return account.vcodeStr;
    }

    /** A picture verify code: four digits. */
    private String randomCode() {
        return String.format(Locale.US, "%04d", Integer.valueOf(random.nextInt(10000)));
    }

    /** A new account whose uid is the same for its key (user name or phone) in every process. */
    private Account newAccount(String key) {
        Account account = new Account();
        account.uid = String.valueOf((UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() >>> 16) + 1);
        accountsByUid.put(account.uid, account);
        return account;
    }

    private Session newSession(Account account) {
        Session session = new Session();
        session.uid = account.uid;
        session.bduss = randomToken(64) + owner(account);
        session.ptoken = randomToken(32);
        session.stoken = randomToken(32);
        sessionsByBduss.put(session.bduss, session);
        return session;
    }

    /** The end of the account's tokens: ".uid.name", the user name in URL-safe Base64. */
    private static String owner(Account account) {
        return "." + account.uid + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(account.username.getBytes(StandardCharsets.UTF_8));
    }

    private Account findByUsername(String username) {
        for (Account account : accountsByUid.values()) {
            if (Utils.isValid(account.username) && account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private Account findByPhone(String phone) {
        for (Account account : accountsByUid.values()) {
            if (account.phone != null && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private Account findByEmail(String email) {
        for (Account account : accountsByUid.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The user name, or for an account without one its phone number with the middle four digits
     * hidden (138****5678).
     */
    private static String displayName(Account account) {
        if (account == null) {
            return null;
        }
        if (Utils.isValid(account.username)) {
            return account.username;
        }
        if (account.phone != null && account.phone.length() == 11) {
            return account.phone.substring(0, 3) + "****" + account.phone.substring(7);
        }
        return account.email;
    }

    private String randomToken(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }

    private static Object[] error(int code) {
        return new Object[] {Integer.valueOf(code), null};
    }

    /** The work of one request: gives {Integer code, payload}. */
    private interface Request {
        Object[] run();
    }

    /**
     * Runs a request on the worker thread and hands its answer to the callback there, unless
     * cancelRequest came in between. A SapiRequestCallback is told of the start first.
     *
     * @return false for a null callback, which gets nothing
     */
    private boolean submit(final SapiCallBack callBack, final Request request) {
        if (callBack == null) {
            return false;
        }
        final int startedIn;
        synchronized (this) {
            startedIn = generation;
            pending++;
        }
        if (callBack instanceof SapiRequestCallback) {
            ((SapiRequestCallback) callBack).onStartExecute();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object[] result;
                try {
                    result = request.run();
                } finally {
                    synchronized (LocalPassport.this) {
                        pending--;
                    }
                }
                if (startedIn == generation) {
                    callBack.onEvent(((Integer) result[0]).intValue(), result[1]);
                }
            }
        });
        return true;
    }
}
