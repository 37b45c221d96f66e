/*
 * Holds the shared constant values of the deposit capture framework: menu item ids, keys for
 * settings entries, intent actions and extras, preference keys, deposit status labels and
 * permission request codes. Every member is static, and the private constructor leaves INSTANCE as
 * the only object of the class, with no state of its own. Fields with plain string or int literals
 * are compile-time constants that the compiler copies into calling code. Fields filled by
 * StringUtil2.decodeStringSecure are computed once when the class is first initialized and are
 * read at run time.
 */
package com.alvetec.rdcframework;

import app.strings.StringUtil2;

import org.jetbrains.annotations.NotNull;

public final class RDCConstants {

    /**
     * Distinct ids in the range 1101 to 1103; any new menu id must avoid these values so the
     * actions stay distinguishable.
     */
    public static final int RDC_MENU_REPORT = 1101;
    public static final int RDC_MENU_INFO = 1102;
    public static final int RDC_MENU_CLOSE = 1103;

    @NotNull
    public static final String RDC_SETTINGS_FILE = StringUtil2.decodeStringSecure("16675");
    /**
     * Each literal settings key equals the field name with PATH dropped and URL inserted after
     * RDC_SETTING, e.g. RDC_SETTING_REGISTRATION_QUERY_PATH holds
     * RDC_SETTING_URL_REGISTRATION_QUERY.
     */
    @NotNull
    public static final String RDC_SETTING_REGISTRATION_QUERY_PATH = "RDC_SETTING_URL_REGISTRATION_QUERY";
    @NotNull
    public static final String RDC_SETTING_REGISTRATION_ACCEPT_PATH = "RDC_SETTING_URL_REGISTRATION_ACCEPT";
    @NotNull
    public static final String RDC_SETTING_DEPOSIT_INIT_PATH = "RDC_SETTING_URL_DEPOSIT_INIT";
    @NotNull
    public static final String RDC_SETTING_DEPOSIT_ITEM_UPDATE_PATH = "RDC_SETTING_URL_DEPOSIT_ITEM_UPDATE";
    @NotNull
    public static final String RDC_SETTING_DEPOSIT_ITEM_DELETE_PATH = StringUtil2.decodeStringSecure("16678");
    @NotNull
    public static final String RDC_SETTING_DEPOSIT_COMMIT_PATH = StringUtil2.decodeStringSecure("16676");
    @NotNull
    public static final String RDC_SETTING_REVIEW_DELETE_PATH = StringUtil2.decodeStringSecure("16681");
    @NotNull
    public static final String RDC_SETTING_DEPOSIT_DELETE_PATH = "RDC_SETTING_URL_DEPOSIT_DELETE";
    @NotNull
    public static final String RDC_SETTING_REVIEW_REPORT_PATH = "RDC_SETTING_URL_REVIEW_REPORT";
    @NotNull
    public static final String RDC_SETTING_DELETED_DEPOSIT_REPORT_PATH = "RDC_SETTING_URL_DELETED_DEPOSIT_REPORT";
    /**
     * The literal intent action and extra names share one dotted package-style prefix, which keeps
     * them apart from other extras carried on the same Intent.
     */
    @NotNull
    public static final String RDC_INTENT_ACTION_DEPOSIT_REGQUERY = "com.alvetec.deposit.RegQueryComplete";
    @NotNull
    public static final String RDC_INTENT_DEPOSIT_IMAGE = "com.alvetec.deposit.image";
    @NotNull
    public static final String RDC_INTENT_EXTRA_DEPOSIT_ISFRONT = "com.alvetec.deposit.isFront";
    @NotNull
    public static final String RDC_INTENT_EXTRA_INSTRUCTION_KIND = "com.alvetec.deposit.instructionKind";
    /**
     * The literal preference keys share the settings.deposit. prefix, so they sit under one
     * namespace in the preference store.
     */
    @NotNull
    public static final String RDC_PREFERENCE_DEPOSIT_SHOW_FRONT_INSTRUCTION = "settings.deposit.showFrontInstruction";
    @NotNull
    public static final String RDC_PREFERENCE_CAMERA_MODE = "settings.deposit.cameraMode";
    @NotNull
    public static final String RDC_PREFERENCE_SHOW_ERROR_DETAILS_TOOLTIP = "settings.deposit.showErrorDetailsTooltip";
    @NotNull
    public static final String RDC_PREFERENCE_SHOW_ADD_ITEM_TOOLTIP = "settings.deposit.showAddItemTooltip";
    /**
     * Status labels are human-readable text, so an equals comparison against them must match case
     * and spaces exactly, e.g. "Held for Review".
     */
    @NotNull
    public static final String RDC_RDC_DEPOSIT_STATUS_ACCEPTED = "Accepted";
    @NotNull
    public static final String RDC_RDC_DEPOSIT_STATUS_HELD_FOR_REVIEW = "Held for Review";

    /**
     * Two different request codes, one per camera side, so the two permission requests can be told
     * apart when their results come back.
     */
    public static final int ACTIVITY_PERMISSION_REQUEST_CAMERA_FRONT = 100;
    public static final int ACTIVITY_PERMISSION_REQUEST_CAMERA_BACK = 101;

    /**
     * Singleton handle; the constructor is empty and every other member is static, so this object
     * carries no data.
     */
    @NotNull
    public static final RDCConstants INSTANCE = new RDCConstants();

    private RDCConstants() {
    }

    @NotNull
    public static final String RDC_SETTING_REGISTRATION_GET_EUA_PATH = StringUtil2.decodeStringSecure("16680");

    @NotNull
    public static final String RDC_SETTING_DEPOSIT_HISTORY_QUERY_PATH = StringUtil2.decodeStringSecure("16677");

    @NotNull
    public static final String RDC_SETTING_HISTORY_REPORT_PATH = StringUtil2.decodeStringSecure("16679");

    @NotNull
    public static final String RDC_LOG_TITLE = StringUtil2.decodeStringSecure("16669");

    /**
     * These decoded values are not constant expressions, so unlike the literal constants they
     * cannot serve as switch case labels or annotation arguments.
     */
    public static final @NotNull String RDC_INTENT_ACTION_DEPOSIT_COMMIT_COMPLETE = StringUtil2.decodeStringSecure("16665");
    public static final @NotNull String RDC_INTENT_ACTION_USER_EVENT_NOTIFICATION = StringUtil2.decodeStringSecure("16666");
    public static final @NotNull String RDC_INTENT_EXTRA_DEPOSIT_CAPTURE_AUTO_MODE = StringUtil2.decodeStringSecure("16667");
    public static final @NotNull String RDC_INTENT_EXTRA_DEPOSIT_SELECTED_ITEM = StringUtil2.decodeStringSecure("16668");
    public static final @NotNull String RDC_PREFERENCE_DEPOSIT_SHOW_BACK_INSTRUCTION = StringUtil2.decodeStringSecure("16670");
    public static final @NotNull String RDC_PREFERENCE_SHOW_BACK_INSTRUCTIONS_TOOLTIP = StringUtil2.decodeStringSecure("16672");
    public static final @NotNull String RDC_PREFERENCE_SHOW_FRONT_INSTRUCTIONS_TOOLTIP = StringUtil2.decodeStringSecure("16673");
    public static final @NotNull String RDC_RDC_DEPOSIT_STATUS_DELETED = StringUtil2.decodeStringSecure("16674");
    public static final @NotNull String RDC_PREFERENCE_LAST_ACCOUNT = StringUtil2.decodeStringSecure("16671");

}
