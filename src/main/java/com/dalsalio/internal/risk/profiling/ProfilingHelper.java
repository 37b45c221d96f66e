/*
 * Probes the Android runtime once per nested class to record which platform classes, methods and
 * fields exist, then exposes the answers as boolean getters or as copied values with fallbacks.
 * Each nested class does its probing in static initializers, so it runs only when that class is
 * first initialised, and the results are final and never change afterwards. Accessor classes such
 * as SharedPreferencesHelper, the holder classes and StorageEncryptionCapabilities read those
 * cached flags before calling the real API, returning a default (null, -1, 0, an empty or fixed
 * string, or a status flag) when a capability is missing. Where calls are wrapped,
 * SecurityException is logged and passed to PermissionDenialTracker, other exceptions are logged,
 * and failures of reflective calls whose names are assembled at run time are rethrown unchanged
 * through rethrowUnchecked.
 */
package com.dalsalio.internal.risk.profiling;

import static app.strings.StringUtil2.decodeStringSecure;
import static com.dalsalio.internal.risk.profiling.ReflectionLookup.findClass;
import static com.dalsalio.internal.risk.profiling.ReflectionLookup.findField;
import static com.dalsalio.internal.risk.profiling.ReflectionLookup.findMethod;
import static com.dalsalio.internal.risk.profiling.ReflectionLookup.findMethodQuiet;
import static com.dalsalio.internal.risk.profiling.ReflectionLookup.readStaticField;
import static com.dalsalio.internal.risk.profiling.TextUtil.isEmptyString;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseIntArray;

import androidx.annotation.RequiresApi;

import app.broadcast.SettingsReader;

import com.dalsalio.internal.risk.profiling.ReflectionLookup.ClassName;
import com.dalsalio.internal.rl.profiling.TdLogger;
import com.dalsalio.internal.rl.profiling.XorKeysA;
import com.dalsalio.internal.rl.profiling.XorKeysB;
import com.dalsalio.internal.rl.profiling.XorKeysC;
import com.dalsalio.internal.rl.profiling.XorKeysD;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class to determine the capabilities of the platform at run time.
 * Each nested class performs a set of checks to determine whether certain information is
 * available on the platform. Checks are made using {@link ReflectionLookup} to find the
 * classes, fields and method signatures required.
 */

@SuppressLint("HardwareIds")
public class ProfilingHelper {
    /**
     * Method name shared by the Cipher, KeyFactory, KeyPairGenerator and Signature lookups in
     * CryptoCapabilities; each of those lookups passes its own parameter types, so the one name
     * matches different overloads, for example getInstance(String, String) on the cipher class and
     * getInstance(String) on the key factory class.
     */
    private static final String GET_INSTANCE = "getInstance";
    private static final String DECODED_18953 = decodeStringSecure("18953");

    /**
     * Built once from this class and handed out through getLogTag(), which every nested class uses
     * for its log calls, so all messages from these helpers share a single tag.
     */
    private static final String LOG_TAG = TdLogger.buildTag(ProfilingHelper.class);

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Helper class to determine the Build version information available on a device.
     */
    public static class BuildInfo {

        /**
         * Helper class to determine at run time the capabilities of the {@link android.os.Build.VERSION_CODES} class.
         */
        @SuppressWarnings("PMD.ClassNamingConventions")
        public static class VersionCodes {
            /**
             * Resolved in the static block just below, before the version constants, because Java
             * runs static initialisers and blocks in source order and the second block reads this
             * class for every field check. It is marked nullable for the case where the class
             * lookup fails.
             */
            @Nullable
            private static final Class<?> VERSION_CODES_CLASS;

            static {
                VERSION_CODES_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.VERSION_CODES);
            }

            /**
             * Each VERSION_CODE_n holds the matching Build.VERSION_CODES constant when the field
             * check succeeds and the literal n otherwise, so a caller always gets a usable number
             * to compare with an SDK level. Example: when the FROYO field is found VERSION_CODE_8
             * takes Build.VERSION_CODES.FROYO, otherwise it is set to 8.
             */
            public static final int VERSION_CODE_8;
            public static final int VERSION_CODE_9;
            public static final int VERSION_CODE_10;
            public static final int VERSION_CODE_11;
            public static final int VERSION_CODE_12;
            public static final int VERSION_CODE_13;
            public static final int VERSION_CODE_14;
            public static final int VERSION_CODE_15;
            public static final int VERSION_CODE_16;
            public static final int VERSION_CODE_17;
            public static final int VERSION_CODE_18;
            public static final int VERSION_CODE_19;
            public static final int VERSION_CODE_20;
            public static final int VERSION_CODE_21;
            public static final int VERSION_CODE_22;
            public static final int VERSION_CODE_23;
            public static final int VERSION_CODE_24;
            public static final int VERSION_CODE_25;
            public static final int VERSION_CODE_26;
            public static final int VERSION_CODE_27;
            public static final int VERSION_CODE_28;
            public static final int VERSION_CODE_29;
            public static final int VERSION_CODE_30;
            public static final int VERSION_CODE_31;

            static {
                // Every branch below follows the same present-or-literal pattern; each blank final
                // field is assigned exactly once on either branch of its if, which the compiler
                // requires before the block ends.
                if (findField(VERSION_CODES_CLASS, "FROYO") != null) {
                    VERSION_CODE_8 = Build.VERSION_CODES.FROYO;
                } else {
                    VERSION_CODE_8 = 8;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16449")) != null) {
                    VERSION_CODE_9 = Build.VERSION_CODES.GINGERBREAD;
                } else {
                    VERSION_CODE_9 = 9;
                }
                if (findField(VERSION_CODES_CLASS, "GINGERBREAD_MR1") != null) {
                    VERSION_CODE_10 = Build.VERSION_CODES.GINGERBREAD_MR1;
                } else {
                    VERSION_CODE_10 = 10;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16450")) != null) {
                    VERSION_CODE_11 = Build.VERSION_CODES.HONEYCOMB;
                } else {
                    VERSION_CODE_11 = 11;
                }
                if (findField(VERSION_CODES_CLASS, "HONEYCOMB_MR1") != null) {
                    VERSION_CODE_12 = Build.VERSION_CODES.HONEYCOMB_MR1;
                } else {
                    VERSION_CODE_12 = 12;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16451")) != null) {
                    VERSION_CODE_13 = Build.VERSION_CODES.HONEYCOMB_MR2;
                } else {
                    VERSION_CODE_13 = 13;
                }
                if (findField(VERSION_CODES_CLASS, "ICE_CREAM_SANDWICH") != null) {
                    VERSION_CODE_14 = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
                } else {
                    VERSION_CODE_14 = 14;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16452")) != null) {
                    VERSION_CODE_15 = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
                } else {
                    VERSION_CODE_15 = 15;
                }
                if (findField(VERSION_CODES_CLASS, "JELLY_BEAN") != null) {
                    VERSION_CODE_16 = Build.VERSION_CODES.JELLY_BEAN;
                } else {
                    VERSION_CODE_16 = 16;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16453")) != null) {
                    VERSION_CODE_17 = Build.VERSION_CODES.JELLY_BEAN_MR1;
                } else {
                    VERSION_CODE_17 = 17;
                }
                if (findField(VERSION_CODES_CLASS, "JELLY_BEAN_MR2") != null) {
                    VERSION_CODE_18 = Build.VERSION_CODES.JELLY_BEAN_MR2;
                } else {
                    VERSION_CODE_18 = 18;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16454")) != null) {
                    VERSION_CODE_19 = Build.VERSION_CODES.KITKAT;
                } else {
                    VERSION_CODE_19 = 19;
                }
                if (findField(VERSION_CODES_CLASS, "KITKAT_WATCH") != null) {
                    VERSION_CODE_20 = Build.VERSION_CODES.KITKAT_WATCH;
                } else {
                    VERSION_CODE_20 = 20;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16455")) != null) {
                    VERSION_CODE_21 = Build.VERSION_CODES.LOLLIPOP;
                } else {
                    VERSION_CODE_21 = 21;
                }
                if (findField(VERSION_CODES_CLASS, "LOLLIPOP_MR1") != null) {
                    VERSION_CODE_22 = Build.VERSION_CODES.LOLLIPOP_MR1;
                } else {
                    VERSION_CODE_22 = 22;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16456")) != null) {
                    VERSION_CODE_23 = Build.VERSION_CODES.M;
                } else {
                    VERSION_CODE_23 = 23;
                }
                if (findField(VERSION_CODES_CLASS, "") != null) {
                    VERSION_CODE_24 = Build.VERSION_CODES.N;
                } else {
                    VERSION_CODE_24 = 24;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16457")) != null) {
                    VERSION_CODE_25 = Build.VERSION_CODES.N_MR1;
                } else {
                    VERSION_CODE_25 = 25;
                }
                if (findField(VERSION_CODES_CLASS, "") != null) {
                    VERSION_CODE_26 = Build.VERSION_CODES.O;
                } else {
                    VERSION_CODE_26 = 26;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16458")) != null) {
                    VERSION_CODE_27 = Build.VERSION_CODES.O_MR1;
                } else {
                    VERSION_CODE_27 = 27;
                }
                if (findField(VERSION_CODES_CLASS, "") != null) {
                    VERSION_CODE_28 = Build.VERSION_CODES.P;
                } else {
                    VERSION_CODE_28 = 28;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16459")) != null) {
                    VERSION_CODE_29 = Build.VERSION_CODES.Q;
                } else {
                    VERSION_CODE_29 = 29;
                }
                if (findField(VERSION_CODES_CLASS, "") != null) {
                    VERSION_CODE_30 = Build.VERSION_CODES.R;
                } else {
                    VERSION_CODE_30 = 30;
                }
                if (findField(VERSION_CODES_CLASS, decodeStringSecure("16460")) != null) {
                    VERSION_CODE_31 = Build.VERSION_CODES.S;
                } else {
                    VERSION_CODE_31 = 31;
                }
            }

            private VersionCodes() {
                // Intentional empty constructor to prevent instantiation of the class.
            }
        }

        /**
         * Helper class to determine the Build version information available on a device.
         */
        @SuppressWarnings("PMD.ClassNamingConventions")
        public static class VersionInfo {

            /**
             * Holds Build.VERSION.RELEASE when the matching field is found on the looked-up
             * version class and null otherwise; CODENAME and SECURITY_PATCH follow the same rule,
             * so all three must be null-checked by callers.
             */
            @Nullable
            public static final String RELEASE;
            /**
             * Falls back to -1, which is below every real API level, so version tests such as the
             * SDK_INT >= 23 check in KeyStoreCapabilities evaluate to false when the field cannot
             * be found.
             */
            public static final int SDK_INT;
            @Nullable
            public static final String CODENAME;
            public static final String SECURITY_PATCH;

            static {
                // Looked up as a local and not kept; only the four values derived from it outlive
                // this block.
                final Class<?> versionClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.VERSION);

                String release;
                if (ReflectionLookup.findField(versionClass, decodeStringSecure("16663")) == null) {
                    release = null;
                } else {
                    release = Build.VERSION.RELEASE;
                }
                RELEASE = release;

                int sdkInt;
                if (ReflectionLookup.findField(versionClass, "SDK_INT") == null) {
                    sdkInt = -1;
                } else {
                    sdkInt = Build.VERSION.SDK_INT;
                }
                SDK_INT = sdkInt;

                String codename;
                if (ReflectionLookup.findField(versionClass, decodeStringSecure("16664")) == null) {
                    codename = null;
                } else {
                    codename = Build.VERSION.CODENAME;
                }
                CODENAME = codename;

                String patch;
                if (ReflectionLookup.findField(versionClass, "SECURITY_PATCH") == null) {
                    patch = null;
                } else {
                    patch = Build.VERSION.SECURITY_PATCH;
                }
                SECURITY_PATCH = patch;
            }

            private VersionInfo() {
                // Intentional empty constructor to prevent instantiation of the class.
            }
        }

        /**
         * Class that represents the system build information.
         */
        @Nullable
        private static final Class<?> BUILD_CLASS;

        static {
            // Must run before the two field initialisers that follow, because both read
            // BUILD_CLASS; Java executes static initialisers and blocks in source order, so moving
            // this block below them would give them the default null value instead of the
            // looked-up class.
            BUILD_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.BUILD);
        }

        /**
         * Static Build method looked up at run time.
         */
        @Nullable
        public static final Method DECODED_METHOD_16787 = ReflectionLookup.findMethod(BUILD_CLASS, decodeStringSecure("16787"));

        /**
         * Build.SUPPORTED_ABIS field, if present.
         */
        @Nullable
        public static final Field SUPPORTED_ABIS_FIELD = ReflectionLookup.findField(BUILD_CLASS, "SUPPORTED_ABIS");

        /**
         * Defaults to Long.MAX_VALUE rather than 0 when the time field is missing, so an unknown
         * build time compares greater than any real timestamp; callers that compute ages from it
         * should treat that value as unknown.
         */
        public static final long BUILD_TIME;
        /**
         * Most String values below hold the Build constant of the same name when the matching
         * field check on BUILD_CLASS succeeds and null otherwise, so each one may be null on a
         * given device.
         */
        @Nullable
        public static final String BUILD_TYPE;
        @Nullable
        public static final String BUILD_TAGS;
        @Nullable
        public static final String BUILD_HOST;
        @Nullable
        public static final String BUILD_BRAND;
        @Nullable
        public static final String BUILD_USER;
        @Nullable
        public static final String BUILD_ID;
        @Nullable
        public static final String BUILD_SERIAL;
        /**
         * Build.DEVICE.
         */
        @Nullable
        public static final String BUILD_DEVICE;
        @Nullable
        public static final String BUILD_MODEL;
        @Nullable
        public static final String BUILD_DISPLAY;
        @Nullable
        public static final String BUILD_PRODUCT;
        @Nullable
        public static final String BUILD_MANUFACTURER;
        /**
         * Board field from Build.BOARD.
         */
        @Nullable
        public static final String BUILD_BOARD;
        @Nullable
        public static final String BUILD_CPU_ABI;
        @Nullable
        public static final String BUILD_CPU_ABI2;
        /**
         * Filled from SUPPORTED_ABIS_FIELD by a reflective read with a null receiver, as the
         * platform field is static; null when the field was not found at class initialisation.
         */
        @Nullable
        public static final String[] SUPPORTED_ABIS;

        static {
            // Runs after BUILD_CLASS and SUPPORTED_ABIS_FIELD are set because it appears later in
            // the class, and it depends on both of them.
            long buildTime;
            if (findField(BUILD_CLASS, decodeStringSecure("16788")) == null) {
                buildTime = Long.MAX_VALUE;
            } else {
                buildTime = Build.TIME;
            }
            BUILD_TIME = buildTime;

            String  buildType;
            if (findField(BUILD_CLASS, "TYPE") == null) {
                buildType = null;
            } else {
                buildType = Build.TYPE;
            }
            BUILD_TYPE = buildType;

            String  buildTags;
            if (findField(BUILD_CLASS, decodeStringSecure("16789")) == null) {
                buildTags = null;
            } else {
                buildTags = Build.TAGS;
            }
            BUILD_TAGS = buildTags;

            String  buildHost;
            if (findField(BUILD_CLASS, "HOST") == null) {
                buildHost = null;
            } else {
                buildHost = Build.HOST;
            }
            BUILD_HOST = buildHost;
            String  buildBrand;
            if (findField(BUILD_CLASS, decodeStringSecure("16790")) == null) {
                buildBrand = null;
            } else {
                buildBrand = Build.BRAND;
            }
            BUILD_BRAND = buildBrand;

            String  buildUser;
            if (findField(BUILD_CLASS, "USER") == null) {
                buildUser = null;
            } else {
                buildUser = Build.USER;
            }
            BUILD_USER = buildUser;

            String  buildId;
            if (findField(BUILD_CLASS, decodeStringSecure("16791")) == null) {
                buildId = null;
            } else {
                buildId = Build.ID;
            }
            BUILD_ID = buildId;

            String  buildSerial;
            if (findField(BUILD_CLASS, "SERIAL") == null) {
                buildSerial = null;
            } else {
                buildSerial = Build.SERIAL;
            }
            BUILD_SERIAL = buildSerial;

            String  buildDevice;
            if (findField(BUILD_CLASS, decodeStringSecure("16792")) == null) {
                buildDevice = null;
            } else {
                buildDevice = Build.DEVICE;
            }
            BUILD_DEVICE = buildDevice;

            String  buildModel;
            if (findField(BUILD_CLASS, "MODEL") == null) {
                buildModel = null;
            } else {
                buildModel = Build.MODEL;
            }
            BUILD_MODEL = buildModel;

            String  buildDisplay;
            if (findField(BUILD_CLASS, decodeStringSecure("16793")) == null) {
                buildDisplay = null;
            } else {
                buildDisplay = Build.DISPLAY;
            }
            BUILD_DISPLAY = buildDisplay;

            String  buildProduct;
            if (findField(BUILD_CLASS, "PRODUCT") == null) {
                buildProduct = null;
            } else {
                buildProduct = Build.PRODUCT;
            }
            BUILD_PRODUCT = buildProduct;

            String  buildManufacturer;
            if (findField(BUILD_CLASS, decodeStringSecure("16794")) == null) {
                buildManufacturer = null;
            } else {
                buildManufacturer = Build.MANUFACTURER;
            }
            BUILD_MANUFACTURER = buildManufacturer;

            String  buildBoard;
            if (findField(BUILD_CLASS, "BOARD") == null) {
                buildBoard = null;
            } else {
                buildBoard = Build.BOARD;
            }
            BUILD_BOARD = buildBoard;

            String  buildCpuAbi;
            if (findField(BUILD_CLASS, decodeStringSecure("16795")) == null) {
                buildCpuAbi = null;
            } else {
                buildCpuAbi = Build.CPU_ABI;
            }
            BUILD_CPU_ABI = buildCpuAbi;

            String  buildCpuAbi2;
            if (findField(BUILD_CLASS, "") == null) {
                buildCpuAbi2 = null;
            } else {
                buildCpuAbi2 = Build.CPU_ABI2;
            }
            BUILD_CPU_ABI2 = buildCpuAbi2;

            String[] abis;
            if (SUPPORTED_ABIS_FIELD == null) {
                abis = null;
            } else {
                // The read value is cast to String[], the declared type of the platform field,
                // before being kept.
                abis = (String[]) ReflectionLookup.readFieldValue(null, SUPPORTED_ABIS_FIELD);
            }
            SUPPORTED_ABIS = abis;
        }

        private BuildInfo() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Invokes the looked-up static Build method and returns its result, or null when it is unavailable.
         */
        @Nullable
        public static String invokeBuildMethod() {
            // Invokes the looked-up method with a null receiver and no arguments, so it must be
            // static and parameterless; a missing method and a null result both give null, and any
            // other result is cast to String, which throws ClassCastException if the method
            // returns another type.
            if (DECODED_METHOD_16787 != null) {
                Object resultObject = ReflectionLookup.invokeMethod(null, DECODED_METHOD_16787);
                if (resultObject != null) {
                    return (String) resultObject;
                }
            }
            return null;
        }
    }

    /**
     * Decides once whether the location Criteria API and the Location and LocationProvider API are
     * usable, by checking named methods with exact parameter types and named constant fields on
     * classes resolved through ReflectionLookup.
     */
    public static class LocationCapabilities {
        private static final boolean CRITERIA_SUPPORTED;
        private static final boolean PROVIDER_SUPPORTED;

        static {
            // The four classes are looked up as locals; only the two booleans computed from them
            // survive class initialisation.
            Class<?> criteriaClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.CRITERIA);
            Class<?> locationClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.LOCATION);
            Class<?> locationProviderClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.LOCATION_PROVIDER);
            Class<?> locationListenerClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.LOCATION_LISTENER);

            // Non-short-circuit operators so that every lookup is performed
            boolean methodSupport = findMethod(criteriaClass, decodeStringSecure("16924"), int.class) != null
                    & findMethod(criteriaClass, "setAltitudeRequired", boolean.class) != null
                    & findMethod(criteriaClass, decodeStringSecure("16925"), int.class) != null
                    & findMethod(criteriaClass, "setCostAllowed", boolean.class) != null
                    & findMethod(criteriaClass, decodeStringSecure("16926"), int.class) != null
                    & findMethod(criteriaClass, "setSpeedRequired", boolean.class) != null
                    & findMethod(criteriaClass, decodeStringSecure("16927"), int.class) != null
                    & findMethod(criteriaClass, "setPowerRequirement", int.class) != null;

            // Four Criteria constant fields must all be found; this group is evaluated in full
            // before being joined with the setter checks by && on the next statement.
            boolean fieldSupport =findField(criteriaClass, "NO_REQUIREMENT") != null
                    & findField(criteriaClass, decodeStringSecure("16931")) != null
                    & findField(criteriaClass, "ACCURACY_LOW") != null
                    & findField(criteriaClass, decodeStringSecure("16932")) != null;

            // True only when all eight Criteria setters with their exact parameter types and all
            // four Criteria constants were found; one missing member makes it false.
            CRITERIA_SUPPORTED = methodSupport && fieldSupport;

            // Requires the listener class to exist, five Location getters and three
            // LocationProvider status constants; the listener is only checked for presence, none
            // of its methods are looked up.
            PROVIDER_SUPPORTED = locationListenerClass != null
                    & findMethod(locationClass, decodeStringSecure("16928")) != null
                    & findMethod(locationClass, "getProvider") != null
                    & findMethod(locationClass, decodeStringSecure("16929")) != null
                    & findMethod(locationClass, "getLatitude") != null
                    & findMethod(locationClass, decodeStringSecure("16930")) != null
                    & findField(locationProviderClass, "AVAILABLE") != null
                    & findField(locationProviderClass, decodeStringSecure("16933")) != null
                    & findField(locationProviderClass, "OUT_OF_SERVICE") != null;

        }


        private LocationCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Returns the value fixed in the static block; it is final and cannot change once the
         * class is initialised.
         */
        public static boolean isLocationCriteriaSupported() {
            return CRITERIA_SUPPORTED;
        }

        public static boolean isLocationProviderSupported() {
            return PROVIDER_SUPPORTED;
        }
    }

    /**
     * Reports which telephony and cell information APIs exist; the four cell-info flags and
     * CELL_LOCATION_SUPPORTED are fixed at class initialisation, while each has* method repeats
     * its own lookups every time it is called.
     */
    public static class TelephonyCapabilities {

        /**
         * Declared first because CELL_LOCATION_SUPPORTED, initialised later in source order, reads
         * it; static initialisers run top to bottom, so a later position would leave it null at
         * that point.
         */
        @Nullable
        private static final Class<?> TELEPHONY_MANAGER_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.TELEPHONY_MANAGER);
        private static final boolean CDMA_CELL_INFO_SUPPORTED;
        private static final boolean GSM_CELL_INFO_SUPPORTED;
        private static final boolean LTE_CELL_INFO_SUPPORTED;

        static {
            // Each flag pairs a CellInfo subclass with its CellIdentity class and is decided by
            // hasCellIdentity.
            CDMA_CELL_INFO_SUPPORTED = hasCellIdentity(ReflectionLookup.ClassName.CELL_INFO_CDMA, ReflectionLookup.ClassName.CELL_IDENTITY_CDMA);
            GSM_CELL_INFO_SUPPORTED = hasCellIdentity(ReflectionLookup.ClassName.CELL_INFO_GSM, ReflectionLookup.ClassName.CELL_IDENTITY_GSM);
            LTE_CELL_INFO_SUPPORTED = hasCellIdentity(ReflectionLookup.ClassName.CELL_INFO_LTE, ReflectionLookup.ClassName.CELL_IDENTITY_LTE);
        }
        /**
         * Set in its own static block after the other three flags, following the same
         * hasCellIdentity rule for the WCDMA pair.
         */
        private static final boolean WCDMA_CELL_INFO_SUPPORTED;

        static {
            WCDMA_CELL_INFO_SUPPORTED = hasCellIdentity(ReflectionLookup.ClassName.CELL_INFO_WCDMA, ReflectionLookup.ClassName.CELL_IDENTITY_WCDMA);
        }

        @Nullable
        private static final Class<?> CELL_INFO_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.CELL_INFO);
        @Nullable
        private static final Class<?> CELL_SIGNAL_STRENGTH_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.CELL_SIGNAL_STRENGTH);
        @Nullable
        private static final Class<?> NEIGHBOR_CELL_INFO_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.NEIGHBOR_CELL_INFO);
        @Nullable
        private static final Class<?> SUBSCRIPTION_INFO_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.SUBSCRIPTION_INFO);
        @Nullable
        private static final Class<?> SUBSCRIPTION_MANAGER_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.SUBSCRIPTION_MANAGER);
        @Nullable
        private static final Class<?> CDMA_CELL_LOCATION_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.CDMA_CELL_LOCATION);
        @Nullable
        private static final Class<?> GSM_CELL_LOCATION_CLASS = ReflectionLookup.findClass(ReflectionLookup.ClassName.GSM_CELL_LOCATION);
        /**
         * Uses && so the getCellLocation lookup is skipped when the CellLocation class is missing;
         * it is the common gate for hasCellLocation and hasBaseStationInfo.
         */
        private static final boolean CELL_LOCATION_SUPPORTED = ReflectionLookup.findClass(ReflectionLookup.ClassName.CELL_LOCATION) != null
                && ReflectionLookup.findMethod(TELEPHONY_MANAGER_CLASS, "getCellLocation") != null;

        private TelephonyCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Returns false at once when the identity class is missing, before any method lookup;
         * otherwise two no-argument methods must both be found on the info class through the quiet
         * lookup variant. The info class is not null-checked here, so its absence is left to
         * findMethodQuiet. Example: for the LTE pair, a missing identity class gives false without
         * touching the info class.
         */
        @SuppressWarnings("PMD.UnnecessaryAnnotationValueElement")
        private static boolean hasCellIdentity(@Nonnull ReflectionLookup.ClassName cellInfoClassName, @Nonnull ReflectionLookup.ClassName cellIdentityClassName) {
            Class<?> cellInfoClass = ReflectionLookup.findClass(cellInfoClassName);
            Class<?> cellIdentityClass = ReflectionLookup.findClass(cellIdentityClassName);

            if (cellIdentityClass == null) {
                return false;
            }

            return (ReflectionLookup.findMethodQuiet(cellInfoClass, decodeStringSecure("18799")) != null &&
                    ReflectionLookup.findMethodQuiet(cellInfoClass, "getCellIdentity") != null);
        }

        public static boolean isCellInfoCdmaSupported() {
            return CDMA_CELL_INFO_SUPPORTED;
        }

        public static boolean isCellInfoGsmSupported() {
            return GSM_CELL_INFO_SUPPORTED;
        }

        public static boolean isCellInfoLteSupported() {
            return LTE_CELL_INFO_SUPPORTED;
        }

        public static boolean isWcdmaSupported() {
            return WCDMA_CELL_INFO_SUPPORTED;
        }

        /**
         * Not cached: the three lookups run on each call and stop at the first missing method
         * because of &&; the last one uses the quiet lookup variant instead of findMethod.
         */
        public static boolean hasNetworkCountryIso() {
            if (TELEPHONY_MANAGER_CLASS == null) {
                return false;
            }

            return findMethod(TELEPHONY_MANAGER_CLASS, decodeStringSecure("18800")) != null &&
                    findMethod(TELEPHONY_MANAGER_CLASS, "getNetworkCountryIso") != null &&
                    findMethodQuiet(TELEPHONY_MANAGER_CLASS, decodeStringSecure("18801")) != null;
        }

        /**
         * Short-circuits to false without any lookup when CELL_LOCATION_SUPPORTED is false;
         * otherwise the GSM location class methods are looked up on every call.
         */
        public static boolean hasCellLocation() {
            return CELL_LOCATION_SUPPORTED &&
                    findMethod(GSM_CELL_LOCATION_CLASS, "") != null &&
                    findMethod(GSM_CELL_LOCATION_CLASS,  decodeStringSecure("18802")) != null &&
                    findMethod(GSM_CELL_LOCATION_CLASS, "") != null;
        }

        /**
         * Requires both no-argument getters on the neighbour cell class; false without lookups
         * when that class could not be found.
         */
        public static boolean hasNeighborCellInfo() {
            if (NEIGHBOR_CELL_INFO_CLASS == null) {
                return false;
            }
            return findMethod(NEIGHBOR_CELL_INFO_CLASS, decodeStringSecure("18803")) != null &&
                    findMethod(NEIGHBOR_CELL_INFO_CLASS, "getRssi") != null;
        }

        /**
         * Both subscription classes must exist before any lookup runs; then the info getters and
         * the manager's getActiveSubscriptionInfoList are checked in order, stopping at the first
         * miss.
         */
        public static boolean hasSubscriptionInfo() {
            if (SUBSCRIPTION_MANAGER_CLASS == null || SUBSCRIPTION_INFO_CLASS == null) {
                return false;
            }
            return findMethod(SUBSCRIPTION_INFO_CLASS, decodeStringSecure("18804")) != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, "getCarrierName") != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, decodeStringSecure("18805")) != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, "") != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, decodeStringSecure("18806")) != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, "getCountryIso") != null &&
                    findMethod(SUBSCRIPTION_INFO_CLASS, decodeStringSecure("18807")) != null &&
                    findMethod(SUBSCRIPTION_MANAGER_CLASS, "getActiveSubscriptionInfoList") != null;
        }

        /**
         * Shares the CELL_LOCATION_SUPPORTED gate with hasCellLocation, then needs four getters on
         * the CDMA cell location class, looked up again on each call.
         */
        public static boolean hasBaseStationInfo() {
            return CELL_LOCATION_SUPPORTED && findMethod(CDMA_CELL_LOCATION_CLASS, decodeStringSecure("18808")) != null &&
                    findMethod(CDMA_CELL_LOCATION_CLASS, "getBaseStationId") != null &&
                    findMethod(CDMA_CELL_LOCATION_CLASS, decodeStringSecure("18809")) != null &&
                    findMethod(CDMA_CELL_LOCATION_CLASS, "getBaseStationLongitude") != null;
        }

        /**
         * Needs one method and three data connection state constants on the telephony manager
         * class, checked in order with short-circuit evaluation.
         */
        public static boolean hasDataConnectionStates() {
            if (TELEPHONY_MANAGER_CLASS == null) {
                return false;
            }

            return findMethod(TELEPHONY_MANAGER_CLASS, decodeStringSecure("18810")) != null &&
                    findField(TELEPHONY_MANAGER_CLASS, "DATA_CONNECTED") != null &&
                    findField(TELEPHONY_MANAGER_CLASS, decodeStringSecure("18811")) != null &&
                    findField(TELEPHONY_MANAGER_CLASS, "DATA_SUSPENDED") != null;
        }

        /**
         * The three class checks come first, so the two method lookups run only when all three
         * classes exist.
         */
        public static boolean hasAllCellInfo() {
            return TELEPHONY_MANAGER_CLASS != null &&
                    CELL_SIGNAL_STRENGTH_CLASS != null &&
                    CELL_INFO_CLASS != null &&
                    findMethod(CELL_INFO_CLASS, decodeStringSecure("18812")) != null &&
                    findMethod(TELEPHONY_MANAGER_CLASS, "getAllCellInfo") != null;
        }
   }

    /**
     * Caches whether the package manager and package info types exist, whether
     * checkPermission(String, String) exists, and two PackageInfo fields; PackageInfoHolder,
     * ApplicationInfoHolder and PackageManagerHolder read these flags before touching the real
     * objects.
     */
    public static class PackageCapabilities {
        private static final String DECODED_18566 = decodeStringSecure("18566");

        private static final boolean PACKAGE_MANAGER_PRESENT;
        private static final boolean PACKAGE_INFO_PRESENT;
        private static final boolean CHECK_PERMISSION_METHOD_PRESENT;
        private static final boolean VERSION_CODE_FIELD_PRESENT;
        private static final boolean VERSION_NAME_FIELD_PRESENT;
        private static final boolean APPLICATION_INFO_PRESENT;
        private static final boolean PACKAGE_ITEM_INFO_PRESENT;

        static {
            Class<?> packageManagerClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PACKAGE_MANAGER);
            PACKAGE_MANAGER_PRESENT = packageManagerClass != null;
            Class<?> packageInfoClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PACKAGE_INFO);
            PACKAGE_INFO_PRESENT = packageInfoClass != null;
            // checkPermission is matched with its exact (String, String) signature; an overload
            // with other parameter types does not count as support.
            CHECK_PERMISSION_METHOD_PRESENT = findMethod(packageManagerClass, "checkPermission", String.class, String.class) != null;
            VERSION_CODE_FIELD_PRESENT = findField(packageInfoClass, decodeStringSecure("18567")) != null;
            VERSION_NAME_FIELD_PRESENT = findField(packageInfoClass, "versionName") != null;
            APPLICATION_INFO_PRESENT = ReflectionLookup.findClass(ReflectionLookup.ClassName.APPLICATION_INFO) != null;
            PACKAGE_ITEM_INFO_PRESENT = ReflectionLookup.findClass(ReflectionLookup.ClassName.PACKAGE_ITEM_INFO) != null;
        }

        /**
         * Copies of PackageManager.GET_META_DATA and GET_ACTIVITIES, assigned in the block below;
         * they are suited to the flags argument of PackageInfoHolder or
         * PackageManagerHolder.hasPackageInfo.
         */
        public static final int FLAG_VALUE_128;
        public static final int FLAG_VALUE_1;

        static {
            FLAG_VALUE_1 = PackageManager.GET_ACTIVITIES;
            FLAG_VALUE_128 = PackageManager.GET_META_DATA;
        }

        private PackageCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isVersionCodeSupported() {
            return VERSION_CODE_FIELD_PRESENT;
        }

        public static boolean isVersionNameSupported() {
            return VERSION_NAME_FIELD_PRESENT;
        }

        public static boolean isApplicationInfoSupported() {
            return APPLICATION_INFO_PRESENT;
        }

        public static boolean isPackageItemSupported() {
            return PACKAGE_ITEM_INFO_PRESENT;
        }

        public static boolean isPackageManagerSupported() {
            return PACKAGE_MANAGER_PRESENT;
        }

        public static boolean isCheckPermissionSupported() {
            return CHECK_PERMISSION_METHOD_PRESENT;
        }

        public static boolean isPackageInfoSupported() {
            return PACKAGE_INFO_PRESENT;
        }
    }

    /**
     * Private cache of which SharedPreferences and Editor methods exist with the exact parameter
     * types SharedPreferencesHelper calls; within this class only that helper reads these flags.
     */
    private static class SharedPreferencesCapabilities {

        private static final String PUT_STRING_METHOD = "putString";
        private static final String APPLY_METHOD = "apply";
        private static final String PUT_LONG_METHOD = "putLong";
        private static final String DECODED_17838 = decodeStringSecure("17838");
        private static final String DECODED_17839 = decodeStringSecure("17839");
        private static final String DECODED_17840 = decodeStringSecure("17840");
        private static final String DECODED_17841 = decodeStringSecure("17841");

        private static final boolean SHARED_PREFERENCES_PRESENT;
        private static final boolean EDITOR_PRESENT;
        private static final boolean GET_INT_PRESENT;
        private static final boolean GET_LONG_PRESENT;
        private static final boolean GET_STRING_PRESENT;
        private static final boolean PUT_INT_PRESENT;
        private static final boolean PUT_LONG_PRESENT;
        private static final boolean PUT_STRING_PRESENT;
        private static final boolean APPLY_PRESENT;

        static {
            // Getter checks use the (key, default) signatures, such as getInt(String, int), put
            // checks use (key, value), and apply is looked up with no parameter types.
            Class<?> sharedPreferencesClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.SHARED_PREFERENCES);
            SHARED_PREFERENCES_PRESENT = sharedPreferencesClass != null;
            Class<?> editorClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.SHARED_PREFERENCES_EDITOR);
            EDITOR_PRESENT = editorClass != null;
            GET_INT_PRESENT = findMethod(sharedPreferencesClass, "getInt", String.class, int.class) != null;
            GET_LONG_PRESENT = findMethod(sharedPreferencesClass, decodeStringSecure("17842"), String.class, long.class) != null;
            GET_STRING_PRESENT = findMethod(sharedPreferencesClass, "getString", String.class, String.class) != null;
            PUT_INT_PRESENT = findMethod(editorClass, decodeStringSecure("17843"), String.class, int.class) != null;
            PUT_LONG_PRESENT = findMethod(editorClass, PUT_LONG_METHOD, String.class, long.class) != null;
            PUT_STRING_PRESENT = findMethod(editorClass, decodeStringSecure("17844"), String.class, String.class) != null;
            APPLY_PRESENT = findMethod(editorClass, APPLY_METHOD) != null;
        }

        private SharedPreferencesCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isSharedPreferencesSupported() {
            return SHARED_PREFERENCES_PRESENT;
        }

        public static boolean isEditorSupported() {
            return EDITOR_PRESENT;
        }

        public static boolean isGetIntSupported() {
            return GET_INT_PRESENT;
        }

        public static boolean isGetLongSupported() {
            return GET_LONG_PRESENT;
        }

        public static boolean isGetStringSupported() {
            return GET_STRING_PRESENT;
        }

        public static boolean isPutIntSupported() {
            return PUT_INT_PRESENT;
        }

        public static boolean isPutLongSupported() {
            return PUT_LONG_PRESENT;
        }

        public static boolean isPutStringSupported() {
            return PUT_STRING_PRESENT;
        }

        public static boolean isApplySupported() {
            return APPLY_PRESENT;
        }
    }

    /**
     * Records once whether two power manager methods can be found, exposing each as a separate
     * flag.
     */
    public static class PowerCapabilities {

        private static final String IS_SCREEN_ON = "isScreenOn";
        private static final String DECODED_17190 = decodeStringSecure("17190");

        private static final boolean INTERACTIVE_SUPPORTED;
        private static final boolean POWER_METHOD_SUPPORTED;

        static {
            Class<?> powerManagerClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.POWER_MANAGER);
            INTERACTIVE_SUPPORTED = findMethod(powerManagerClass, "isInteractive") != null;
            POWER_METHOD_SUPPORTED = findMethod(powerManagerClass, decodeStringSecure("17191")) != null;
        }

        private PowerCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isPowerMethodSupported() {
            return POWER_METHOD_SUPPORTED;
        }

        public static boolean isInteractiveSupported() {
            return INTERACTIVE_SUPPORTED;
        }
    }

    /**
     * Decides at class initialisation whether cipher, key pair generation and signature APIs are
     * usable by combining class lookups with exact-signature method checks. Some groups are
     * shared, so one missing method can disable more than one capability.
     */
    public static class CryptoCapabilities {

        private static final boolean SIGNATURE_SUPPORTED;
        private static final boolean CIPHER_SUPPORTED;
        private static final boolean KEY_PAIR_GENERATION_SUPPORTED;

        static {
            // byte[].class needs no lookup; it serves as the parameter type for the doFinal and
            // update checks.
            Class<?> byteArrayClass = byte[].class;
            Class<?> secretKeySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.SECRET_KEY_SPEC);
            Class<?> cipherClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.CIPHER);
            Class<?> keyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY);
            Class<?> privateKeyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PRIVATE_KEY);
            Class<?> publicKeyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PUBLIC_KEY);
            Class<?> keyFactoryClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_FACTORY);
            Class<?> keySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_SPEC);
            Class<?> pkcs8KeySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PKCS8_ENC_KEY_SPEC);
            Class<?> x509KeySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.X509_ENC_KEY_SPEC);
            Class<?> ecGenKeySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.EC_GEN_KEY_SPEC);
            Class<?> rsaGenKeySpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.RSA_GEN_KEY_SPEC);
            Class<?> keyPairClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR);
            Class<?> keyPairGeneratorClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR_GENERATOR);
            Class<?> parameterSpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.ALG_PARAMETER_SPEC);
            Class<?> signatureClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.SIGNATURE);

            // Non-short-circuit operators so that every lookup is performed
            boolean cipherInstanceSupport = findMethod(cipherClass, GET_INSTANCE, String.class, String.class) != null;
            // Shared by the cipher and the key pair generation checks
            boolean cipherKeyMethodSupport = findMethod(cipherClass, decodeStringSecure("17509"), int.class, keyClass) != null
                    & findMethod(cipherClass, "doFinal", byteArrayClass) != null;
            boolean keyFactorySupport = findMethod(keyFactoryClass, GET_INSTANCE, String.class) != null
                    & findMethod(keyFactoryClass, decodeStringSecure("17510"), keySpecClass) != null
                    & findMethod(keyFactoryClass, "generatePublic", keySpecClass) != null;
            boolean keyPairSupport = findMethod(keyPairClass, decodeStringSecure("17511")) != null
                    & findMethod(keyPairClass, "getPublic") != null;
            boolean generatorSupport = findMethod(keyPairGeneratorClass, GET_INSTANCE, String.class, String.class) != null
                    & findMethod(keyPairGeneratorClass, decodeStringSecure("17512"), parameterSpecClass) != null
                    & findMethod(keyPairGeneratorClass, "generateKeyPair") != null;
            boolean signatureSupport = findMethod(signatureClass, GET_INSTANCE, String.class) != null
                    & findMethod(signatureClass, decodeStringSecure("17513"), privateKeyClass) != null
                    & findMethod(signatureClass, "update", byteArrayClass) != null
                    & findMethod(signatureClass, decodeStringSecure("17514")) != null;
            boolean rsaSpecFieldPresent = findField(rsaGenKeySpecClass, "") != null;

            // Depends only on the four Signature method checks; no class presence checks are added
            // for this flag.
            SIGNATURE_SUPPORTED = signatureSupport;

            // Needs the secret key spec and both encoded key spec classes, the cipher
            // getInstance(String, String), the two cipher key methods and the three KeyFactory
            // methods.
            CIPHER_SUPPORTED = secretKeySpecClass != null
                    && pkcs8KeySpecClass != null
                    && x509KeySpecClass != null
                    && cipherInstanceSupport
                    && cipherKeyMethodSupport
                    && keyFactorySupport;

            // && binds tighter than ||, so the first term reads: EC spec class present, or RSA
            // spec class present together with rsaSpecFieldPresent. Example: EC class missing, RSA
            // class present and field missing gives false; otherwise the key classes, generator,
            // key pair and shared cipher method checks must also pass.
            KEY_PAIR_GENERATION_SUPPORTED = (ecGenKeySpecClass != null || rsaGenKeySpecClass != null && rsaSpecFieldPresent)
                    && privateKeyClass != null
                    && publicKeyClass != null
                    && generatorSupport
                    && keyPairSupport
                    && cipherKeyMethodSupport;
        }

        private CryptoCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isCipherSupported() {
            return CIPHER_SUPPORTED;
        }

        public static boolean isKeyPairGenerationSupported() {
            return KEY_PAIR_GENERATION_SUPPORTED;
        }

        public static boolean isSignatureSupported() {
            return SIGNATURE_SUPPORTED;
        }
    }

    /**
     * Decides whether key store access, signatures and two ways of generating keys are usable,
     * using exact-signature lookups on key store, key chain, spec builder and key factory classes.
     * KEY_ENTRY_SUPPORTED covers the spec builder path and KEY_STORE_LOAD_SUPPORTED the parameter
     * spec path; isKeyGenSupported accepts either.
     */
    public static class KeyStoreCapabilities {

        private static final boolean SIGNATURE_SUPPORTED;
        private static final boolean KEY_ENTRY_SUPPORTED;
        private static final boolean KEY_STORE_LOAD_SUPPORTED;
        private KeyStoreCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }


        static {
            Class<?> certificateClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.CERTIFICATE);
            Class<?> pairClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR);
            Class<?> keyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY);
            Class<?> keyStoreKeyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_STORE);

            Class<?> paramClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.LOAD_STORE_PARAM);
            Class<?> protectionParamClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PROTECTION_PARAM);
            Class<?> keyEntryClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_ENTRY);
            Class<?> privateKeyEntryClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PRIVATE_KEY_ENTRY);
            Class<?> privateKeyClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.PRIVATE_KEY);
            Class<?> keyPairGeneratorClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR_GENERATOR);
            Class<?> parameterSpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.ALG_PARAMETER_SPEC);
            Class<?> keyChainClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_CHAIN);
            Class<?> signatureClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.SIGNATURE);

            Class<?> propertiesClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PROPERTIES);
            Class<?> specClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR_GEN_SPEC);
            Class<?> specBuilderClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_PAIR_GEN_SPEC_BUILDER);
            Class<?> x500PrincipalClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.X_500_PRINCIPAL);

            Class<?> keyGenParamSpecClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_GEN_PARAM_SPEC);
            Class<?> keyGenParamSpecBuilderClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_GEN_PARAM_SPEC_BUILDER);

            Class<?> keyFactoryClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_FACTORY);
            Class<?> keyInfoClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.KEY_INFO);

            // Method name looked up on several classes
            String sharedMethodName = decodeStringSecure("18391");

            // Check general support to access KeyStore; non-short-circuit operators so that every lookup is performed
            boolean generalSupport = findMethod(keyStoreKeyClass, sharedMethodName, String.class) != null
                    & findMethod(keyStoreKeyClass, "load", paramClass) != null
                    & findMethod(keyStoreKeyClass, decodeStringSecure("18392"), String.class, protectionParamClass) != null
                    & findMethod(keyStoreKeyClass, "getCertificate", String.class) != null
                    & findMethod(keyStoreKeyClass, decodeStringSecure("18393"), String.class) != null
                    & findMethod(privateKeyEntryClass, "getPrivateKey") != null
                    & findMethod(keyClass, decodeStringSecure("18394")) != null
                    & findMethod(pairClass, "getPrivate") != null
                    & findMethod(pairClass, decodeStringSecure("18395")) != null
                    & findMethod(certificateClass, "getPublicKey") != null
                    & findMethod(keyPairGeneratorClass, decodeStringSecure("18396")) != null
                    & findMethod(keyPairGeneratorClass, sharedMethodName, String.class, String.class) != null
                    & findMethod(keyPairGeneratorClass, "initialize", parameterSpecClass) != null
                    & findMethod(keyChainClass, "isKeyAlgorithmSupported", String.class) != null;

            // Check signature support
            boolean signatureSupport = findMethod(signatureClass, sharedMethodName, String.class) != null
                    & findMethod(signatureClass, decodeStringSecure("18397"), privateKeyClass) != null
                    & findMethod(signatureClass, "update", byte[].class) != null
                    & findMethod(signatureClass, decodeStringSecure("18398")) != null;

            // Check general availability of classes
            boolean generalAvailability = keyEntryClass != null
                    && privateKeyEntryClass != null
                    && privateKeyClass != null;

            // Combines the three class presence checks with the fourteen general method checks;
            // both key generation paths below require it.
            boolean keyStoreSupported = generalAvailability && generalSupport;

            // Computed from the four Signature checks alone, independently of key store support
            // and separately from CryptoCapabilities.
            SIGNATURE_SUPPORTED = signatureSupport;

            // Check the key pair generator spec builder
            boolean keySpecVersionSupported = specClass != null
                    & findMethod(specBuilderClass, decodeStringSecure("18399"), String.class) != null
                    & findMethod(specBuilderClass, "setSubject", x500PrincipalClass) != null
                    & findMethod(specBuilderClass, decodeStringSecure("18400"), BigInteger.class) != null
                    & findMethod(specBuilderClass, "setStartDate", Date.class) != null
                    & findMethod(specBuilderClass, decodeStringSecure("18401"), Date.class) != null
                    & findMethod(specBuilderClass, "setKeyType", String.class) != null
                    & findMethod(keyChainClass, decodeStringSecure("18402"), String.class) != null;

            // The spec builder path: key store support plus the spec class, six builder setters
            // and one KeyChain method, all of which must be found.
            KEY_ENTRY_SUPPORTED = keyStoreSupported && keySpecVersionSupported;

            // Compares against the cached SDK_INT, which is -1 when the version field was missing,
            // so an unknown level disables this path.
            boolean isBuildVersionSupported = BuildInfo.VersionInfo.SDK_INT >= 23;

            // Check key generation support through the key generation parameter spec (API level 23+)

            boolean keyGenClassesSupported = keyGenParamSpecClass != null;

            boolean keyGenMethodsSupported = findMethod(keyGenParamSpecBuilderClass, "setDigests", String[].class) != null
                    & findMethod(keyGenParamSpecBuilderClass, decodeStringSecure("18403"), String[].class) != null;

            boolean keyGenFactoryAndInfoSupported = findMethod(keyFactoryClass, sharedMethodName, String.class, String.class) != null
                    & findMethod(keyFactoryClass, "getKeySpec", keyClass, Class.class) != null
                    & findMethod(keyInfoClass, decodeStringSecure("18404")) != null
                    & findMethod(keyInfoClass, "getOrigin") != null;

            boolean keyGenFieldSupported = findField(propertiesClass, decodeStringSecure("18405")) != null
                    & findField(propertiesClass, "PURPOSE_ENCRYPT") != null
                    & findField(propertiesClass, decodeStringSecure("18406")) != null
                    & findField(propertiesClass, "SIGNATURE_PADDING_RSA_PKCS1") != null
                    & findField(propertiesClass, decodeStringSecure("18407")) != null;

            // The && chain stops at the first false term, but the lookups themselves have already
            // run above because each group joins its checks with &.
            boolean keyGenSupported = isBuildVersionSupported
                    && keyStoreSupported
                    && keyGenClassesSupported
                    && keyGenMethodsSupported
                    && keyGenFactoryAndInfoSupported
                    && keyGenFieldSupported;

            // Holds the outcome of the parameter spec path computed just above.
            KEY_STORE_LOAD_SUPPORTED = keyGenSupported;
        }

        public static boolean isSignatureSupported() {
            return SIGNATURE_SUPPORTED;
        }

        public static boolean isKeyStoreLoadSupported() {
            return KEY_STORE_LOAD_SUPPORTED;
        }

        /**
         * True when either path works: the spec builder path or the parameter spec path. Example:
         * SDK_INT 22 with all builder methods present gives true through KEY_ENTRY_SUPPORTED
         * alone, since the parameter spec path needs level 23.
         */
        public static boolean isKeyGenSupported() {
            return KEY_ENTRY_SUPPORTED || KEY_STORE_LOAD_SUPPORTED;
        }

        public static boolean isKeyEntrySupported() {
            return KEY_ENTRY_SUPPORTED;
        }
    }

    /**
     * Reads the device storage encryption status through DevicePolicyManager and converts the
     * platform's raw value into one of this class's EncryptionStatus flags. The static block fills
     * STATUS_MAP from whichever platform constants can be read, and getStorageEncryptionStatus
     * looks up the raw status in it.
     */
    public static class StorageEncryptionCapabilities {
        private static final String STORAGE_ENCRYPTION_STATUS_METHOD = "getStorageEncryptionStatus";

        /**
         * Maps raw platform status integers to EncryptionStatus flags; filled once in the static
         * block and only read afterwards. The initial capacity of six matches the six possible
         * entries.
         */
        @Nonnull
        private static final SparseIntArray STATUS_MAP = new SparseIntArray(6);

        static {
            final Class<?> devicePolicyManagerClass =
                    ReflectionLookup.findClass(ReflectionLookup.ClassName.DEVICE_POLICY_MANAGER);

            // Assigned here, above its declaration; Java allows a blank static final to be
            // assigned by simple name before it is declared, and it is read only after class
            // initialisation has finished.
            STORAGE_ENCRYPTION_API_AVAILABLE = findMethod(devicePolicyManagerClass,
                    decodeStringSecure("18261")) != null;

            // Map the platform's encryption status values to this class's status flags.
            Integer value = (Integer) readStaticField(devicePolicyManagerClass, "ENCRYPTION_STATUS_UNSUPPORTED", null);
            // A constant that cannot be read adds no entry, so a device reporting that raw value
            // later falls through to VALUE_16.
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_1);
            }
            value = (Integer) readStaticField(devicePolicyManagerClass, decodeStringSecure("18262"), null);
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_2);
            }
            value = (Integer) readStaticField(devicePolicyManagerClass, "ENCRYPTION_STATUS_ACTIVATING", null);
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_4);
            }
            value = (Integer) readStaticField(devicePolicyManagerClass, decodeStringSecure("18263"), null);
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_8);
            }
            value = (Integer) readStaticField(devicePolicyManagerClass, "ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY", null);
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_32);
            }
            value = (Integer) readStaticField(devicePolicyManagerClass, decodeStringSecure("18264"), null);
            if (value != null) {
                STATUS_MAP.put(value, EncryptionStatus.VALUE_64);
            }
        }

        public static final boolean STORAGE_ENCRYPTION_API_AVAILABLE;

        private StorageEncryptionCapabilities() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Returns one EncryptionStatus flag. VALUE_16 covers every failure: the method missing at
         * initialisation, a service that is null or not a DevicePolicyManager, a raw status with
         * no map entry, or a caught exception. Example: if the first constant read as v, a device
         * returning v yields VALUE_1.
         */
        public static int getStorageEncryptionStatus(Context context) {
            if (!STORAGE_ENCRYPTION_API_AVAILABLE) {
                return EncryptionStatus.VALUE_16;
            }

            try {
                final Object deviceManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // instanceof is also false for null, so a missing service is handled by the same
                // early return.
                if (!(deviceManager instanceof DevicePolicyManager)) {
                    return EncryptionStatus.VALUE_16;
                }

                final int rawStatus = ((DevicePolicyManager) deviceManager).getStorageEncryptionStatus();
                // SparseIntArray.get returns 0 for an absent key and no flag value is 0, so 0 here
                // means the raw status was not mapped.
                final int mapped = STATUS_MAP.get(rawStatus);
                if (mapped != 0) {
                    return mapped;
                }
            } catch (SecurityException ignored) {
                // Security failures are logged and reported to PermissionDenialTracker, then the
                // method still returns VALUE_16 below.
                TdLogger.logWarning(getLogTag(), decodeStringSecure("18265") + ignored.toString());
                PermissionDenialTracker.recordSecurityException(ignored);
            } catch (Exception exception) {
                TdLogger.logInfo(getLogTag(), exception.toString());
            }

            return EncryptionStatus.VALUE_16;
        }

        /**
         * The flags are distinct powers of two from 1 to 64, so they can be tested or combined
         * bitwise; VALUE_16 is never produced by the status map and only marks an unknown or
         * unavailable status.
         */
        public static class EncryptionStatus {
            public static final int VALUE_1 = 1;
            public static final int VALUE_8 = 8;
            public static final int VALUE_4 = 4;
            public static final int VALUE_16 = 16;
            public static final int VALUE_32 = 32;
            public static final int VALUE_64 = 64;
            public static final int VALUE_2 = 2;
        }
    }

    /**
     * Caches which connectivity and Wi-Fi APIs exist and combines the individual checks into six
     * capability flags. Several intermediate checks are shared, so one missing method can switch
     * off more than one flag.
     */
    public static class NetworkCapabilities2 {

        private static final boolean NETWORK_INFO_SUPPORTED;
        private static final boolean SCAN_RESULTS_PRESENT;
        private static final boolean WIFI_INFO_PRESENT;
        private static final boolean MOBILE_NETWORK_SUPPORTED;
        private static final boolean WIFI_STATE_SUPPORTED;
        private static final boolean WIFI_SCAN_SUPPORTED;

        static {
            Class<?> connectivityManagerClass = findClass(ReflectionLookup.ClassName.CONNECTIVITY_MANAGER);
            Class<?> networkInfoClass = findClass(ReflectionLookup.ClassName.NETWORK_INFO);
            Class<?> wifiInfoClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.WIFI_INFO);
            Class<?> wifiManagerClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.WIFI_MANAGER);
            Class<?> stateClass = ReflectionLookup.findClass(ReflectionLookup.ClassName.STATE);

            // Non-short-circuit operators so that every lookup is performed
            boolean activeNetworkInfoPresent = findMethod(connectivityManagerClass, "getActiveNetworkInfo") != null;
            // Shared by MOBILE_NETWORK_SUPPORTED and WIFI_STATE_SUPPORTED below.
            boolean networkInfoMethodsPresent = findMethod(networkInfoClass, decodeStringSecure("20644")) != null
                    & findMethod(networkInfoClass, decodeStringSecure("20645")) != null;
            boolean networkTypePresent = findMethod(networkInfoClass, "getType") != null;
            boolean wifiInfoMethodsPresent = findMethod(wifiInfoClass, "getBSSID") != null
                    & findMethod(wifiInfoClass, decodeStringSecure("20646")) != null
                    & findMethod(wifiInfoClass, "getRssi") != null;
            boolean wifiManagerMethodPresent = findMethod(wifiManagerClass, decodeStringSecure("20647")) != null;
            boolean connectedOrConnectingPresent = findMethod(networkInfoClass, "isConnectedOrConnecting") != null;

            boolean connectionTypeFieldsPresent = findField(connectivityManagerClass, decodeStringSecure("20648")) != null
                    & findField(connectivityManagerClass, "TYPE_MOBILE") != null
                    & findField(connectivityManagerClass, decodeStringSecure("20649")) != null
                    & findField(connectivityManagerClass, "TYPE_BLUETOOTH") != null
                    & findField(connectivityManagerClass, decodeStringSecure("20650")) != null;
            boolean stateChangedActionPresent = findField(wifiManagerClass, "NETWORK_STATE_CHANGED_ACTION") != null;
            // Also shared: both the mobile and the Wi-Fi state flags require this state constant.
            boolean stateFieldPresent = findField(stateClass, decodeStringSecure("20651")) != null;

            // Requires getActiveNetworkInfo on the connectivity manager and
            // isConnectedOrConnecting on the network info class.
            NETWORK_INFO_SUPPORTED = activeNetworkInfoPresent && connectedOrConnectingPresent;

            SCAN_RESULTS_PRESENT = findMethod(wifiManagerClass, "getScanResults") != null;

            // Built on SCAN_RESULTS_PRESENT, so it can only be true when getScanResults was found;
            // the reverse does not hold.
            WIFI_SCAN_SUPPORTED = SCAN_RESULTS_PRESENT && findMethod(wifiManagerClass, decodeStringSecure("20652")) != null;

            // Needs five connectivity type constants, the state constant, the two network info
            // methods and getType.
            MOBILE_NETWORK_SUPPORTED = connectionTypeFieldsPresent && stateFieldPresent && networkInfoMethodsPresent
                    && networkTypePresent;
            WIFI_STATE_SUPPORTED = stateChangedActionPresent && stateFieldPresent && wifiInfoMethodsPresent
                    && networkInfoMethodsPresent;
            // Needs the Wi-Fi manager method and the three WifiInfo getters, including getBSSID
            // and getRssi.
            WIFI_INFO_PRESENT = wifiManagerMethodPresent && wifiInfoMethodsPresent;
        }

        private NetworkCapabilities2() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isNetworkInfoSupported() {
            return NETWORK_INFO_SUPPORTED;
        }

        public static boolean isWifiInfoSupported() {
            return WIFI_INFO_PRESENT;
        }

        public static boolean isMobileNetworkSupported() {
            return MOBILE_NETWORK_SUPPORTED;
        }

        public static boolean isWifiStateSupported() {
            return WIFI_STATE_SUPPORTED;
        }

        public static boolean isWifiScanSupported() {
            return WIFI_SCAN_SUPPORTED;
        }

        public static boolean isScanResultsSupported() {
            return SCAN_RESULTS_PRESENT;
        }
    }

    /**
     * Reads device clocks: uptimeMillis directly when it was found, and one more static clock
     * method through a reflective call whose class and method names are assembled at run time.
     * Presence flags are fixed at class initialisation and each accessor returns 0 when its method
     * was missing.
     */
    public static class ClockHelper {
        private static final String UPTIME_MILLIS= "uptimeMillis";
        private static final String DECODED_16362= decodeStringSecure("16362");
        private static final String DECODED_16363= decodeStringSecure("16363");

        private static final boolean UPTIME_MILLIS_SUPPORTED;
        private static final boolean CLOCK_METHOD_SUPPORTED;
        private static final boolean ELAPSED_REALTIME_NANOS_SUPPORTED;

        static {
            Class<?> systemClockClass = findClass(ReflectionLookup.ClassName.SYSTEM_CLOCK);
            // Each flag is a single presence check on the system clock class.
            UPTIME_MILLIS_SUPPORTED = findMethod(systemClockClass, UPTIME_MILLIS) != null;
            CLOCK_METHOD_SUPPORTED = findMethod(systemClockClass, decodeStringSecure("16364")) != null;
            ELAPSED_REALTIME_NANOS_SUPPORTED = findMethod(systemClockClass, "elapsedRealtimeNanos") != null;
        }

        private ClockHelper() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        public static boolean isElapsedRealtimeNanosSupported() {
            return ELAPSED_REALTIME_NANOS_SUPPORTED;
        }

        /**
         * Returns 0, not a negative value, when uptimeMillis was not found, so callers cannot tell
         * a missing clock from a zero reading.
         */
        public static long getUptimeMillis() {
            if (UPTIME_MILLIS_SUPPORTED) {
                return SystemClock.uptimeMillis();
            }
            return 0;
        }

        /**
         * Invokes the looked-up static clock method reflectively and returns its value, or 0 when unavailable.
         */
        public static long invokeClockMethod() {
            try {
                if (CLOCK_METHOD_SUPPORTED) {
                    // The class name is the decoded prefix followed by two characters, each the
                    // low 16 bits of a nextKey() value XORed with a constant; the method name is
                    // assembled from three more such characters.
                    char classFirst = (char) (XorKeysC.nextKey() ^ 0xbc576153);
                    char classSecond = (char) (XorKeysB.nextKey() ^ 0xc508fc11);
                    // Class.forName and getMethod failures are not caught here; they reach the
                    // outer catch and are rethrown unchanged.
                    Method clockMethod = Class.forName(StringAssembler.assembleTwo(decodeStringSecure("16365"),
                            classFirst, classSecond))
                            .getMethod(StringAssembler.assembleThree("",
                                    (char) (XorKeysC.nextKey() ^ 0xbc576159),
                                    (char) (XorKeysC.nextKey() ^ 0xbc5761a9),
                                    (char) (XorKeysC.nextKey() ^ 0xbc5761c9)));

                    Object[] intendedMethodObject = {};
                    Object invokingTypeObject;
                    try {
                        // Called with a null receiver and no arguments, so the found method must
                        // be static and take no parameters.
                        invokingTypeObject = clockMethod.invoke(null, intendedMethodObject);
                    } catch (InvocationTargetException handlingException) {
                        // Unwraps the reflective wrapper so the caller sees the exception thrown
                        // by the clock method itself.
                        throw handlingException.getCause();
                    }
                    // The result is cast to Long and unboxed to long; a result of another type
                    // raises ClassCastException, which the outer catch rethrows.
                    return (Long) invokingTypeObject;
                }
                // Returned without any reflection when the method was not found at class
                // initialisation.
                return 0;
            } catch (Throwable throwable) {
                // rethrowUnchecked never returns normally; the throw keyword is only there so the
                // compiler accepts the missing return value.
                throw rethrowUnchecked(throwable);
            }
        }
    }

    /**
     * Helper class to retrieve settings from the secure and global settings storage.
     */
    public static class SettingsHelper {

        /**
         * Key matched by getGlobalSetting; the decoded public keys beside it are available for
         * callers building settings lookups.
         */
        public static final String DEVELOPMENT_SETTINGS_ENABLED_KEY = "development_settings_enabled";
        public static final String DECODED_20735 = decodeStringSecure("20735");
        public static final String DECODED_20736 = decodeStringSecure("20736");
        public static final String DECODED_20737 = decodeStringSecure("20737");
        private static final String DECODED_20738 = decodeStringSecure("20738");
        private static final String DECODED_20739 = decodeStringSecure("20739");

        /**
         * Secure flags gate getSecureSetting and global flags gate getGlobalSetting; each reader
         * needs its getString flag before any key-specific flag matters.
         */
        private static final boolean SECURE_GET_STRING_PRESENT;
        private static final boolean ANDROID_ID_PRESENT;
        private static final boolean ALLOW_MOCK_LOCATION_PRESENT;
        private static final boolean SECURE_KEY_PRESENT;
        private static final boolean SECURE_DEV_SETTINGS_PRESENT;
        private static final boolean GLOBAL_GET_STRING_PRESENT;
        private static final boolean GLOBAL_KEY_PRESENT;
        private static final boolean GLOBAL_DEV_SETTINGS_PRESENT;

        static {
            // getString must exist with (ContentResolver, String) on each settings class; the
            // secure and global classes are probed separately.
            Class<?> secureSettingsClass = findClass(ClassName.SETTING_SECURE);
            SECURE_GET_STRING_PRESENT = findMethod(secureSettingsClass, "getString", ContentResolver.class,
                    String.class) != null;
            ANDROID_ID_PRESENT = findField(secureSettingsClass, decodeStringSecure("20740")) != null;
            ALLOW_MOCK_LOCATION_PRESENT = findField(secureSettingsClass, "ALLOW_MOCK_LOCATION") != null;
            // Field name looked up on both settings classes
            String sharedFieldName = decodeStringSecure("20741");
            SECURE_KEY_PRESENT = findField(secureSettingsClass, sharedFieldName) != null;
            SECURE_DEV_SETTINGS_PRESENT = findField(secureSettingsClass, "DEVELOPMENT_SETTINGS_ENABLED") !=
                    null;
            Class<?> globalSettingsClass = findClass(ClassName.SETTING_GLOBAL);
            GLOBAL_GET_STRING_PRESENT = findMethod(globalSettingsClass, "getString", ContentResolver.class,
                    String.class) != null;
            GLOBAL_KEY_PRESENT = findField(globalSettingsClass, sharedFieldName) != null;
            GLOBAL_DEV_SETTINGS_PRESENT = findField(globalSettingsClass, "DEVELOPMENT_SETTINGS_ENABLED") !=
                    null;
        }

        private static final String ADB_ENABLED = "ADB_ENABLED";
        private static final String ANDROID_ID = "ANDROID_ID";
        private static final String ALLOW_MOCK_LOCATION = "ALLOW_MOCK_LOCATION";

        private SettingsHelper() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Returns null unless the resolver is non-null, isEmptyString rejects nothing for the key
         * and Secure.getString exists. The first read uses the given key; when it yields null and
         * the key equals one of four known names whose field was found, it reads once more with
         * that same name and returns that result.
         */
        @Nullable
        public static String getSecureSetting(@Nullable ContentResolver resolver, String settingsKey) {
            // Decoded on each call as locals, then compared with settingsKey in the branches
            // below.
            String devSettingsKey = decodeStringSecure("20742");
            String mockLocationKey = decodeStringSecure("20743");
            if (resolver != null && !isEmptyString(settingsKey) && SECURE_GET_STRING_PRESENT) {
                try {
                    String secureValue = Settings.Secure.getString(resolver, settingsKey);
                    if (secureValue != null) {
                        return secureValue;
                    } else if ("android_id".equals(settingsKey) && ANDROID_ID_PRESENT) {
                        return Settings.Secure.getString(resolver, "android_id");
                    } else if (mockLocationKey.equals(settingsKey) && ALLOW_MOCK_LOCATION_PRESENT) {
                        return Settings.Secure.getString(resolver, mockLocationKey);
                    } else if ("adb_enabled".equals(settingsKey) && SECURE_KEY_PRESENT) {
                        return Settings.Secure.getString(resolver, "adb_enabled");
                    } else if (devSettingsKey.equals(settingsKey) && SECURE_DEV_SETTINGS_PRESENT) {
                        return Settings.Secure.getString(resolver, devSettingsKey);
                    }
                } catch (SecurityException ignored) {
                    // Caught failures are logged, security ones also recorded, and control falls
                    // through to the null return.
                    TdLogger.logWarning(getLogTag(), decodeStringSecure("20744") + ignored.toString());
                    PermissionDenialTracker.recordSecurityException(ignored);
                } catch (Exception exception) {
                    TdLogger.logInfo(getLogTag(), exception.toString());
                }
            }
            return null;
        }

        /**
         * Serves only two keys: the decoded global key and DEVELOPMENT_SETTINGS_ENABLED_KEY, each
         * gated by its field flag; any other key returns null without reading the store.
         * RequiresApi only informs lint; the runtime gate is GLOBAL_GET_STRING_PRESENT.
         */
        @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Nullable
        public static String getGlobalSetting(@Nullable ContentResolver resolver, String settingsKey) {
            String globalKey = decodeStringSecure("20745");
            if (resolver != null && !isEmptyString(settingsKey) && GLOBAL_GET_STRING_PRESENT) {
                try {
                    if (globalKey.equals(settingsKey) && GLOBAL_KEY_PRESENT) {
                        return  Settings.Global.getString(resolver, globalKey);
                    } else if (DEVELOPMENT_SETTINGS_ENABLED_KEY.equals(settingsKey)
                            && GLOBAL_DEV_SETTINGS_PRESENT) {
                        return Settings.Global.getString(resolver, DEVELOPMENT_SETTINGS_ENABLED_KEY);
                    }

                } catch (SecurityException ignored) {
                    TdLogger.logWarning(getLogTag(), "User refuse granting permission " +
                            ignored.toString());
                    PermissionDenialTracker.recordSecurityException(ignored);
                } catch (Exception exception) {
                    TdLogger.logInfo(getLogTag(), exception.toString());
                }
            }
            return null;
        }
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing ProfilingHelper instance. It
     * fetches one PackageInfo in its constructor and answers the version getters from it,
     * returning -1 or null when that fetch did not succeed.
     */
    public class PackageInfoHolder {
        @Nullable
        private PackageInfo packageInfo = null;

        /**
         * Runs only when both package capability flags are true. The package manager comes from a
         * reflective no-argument call on context, using assembled class and method names, and is
         * then asked for packageName with flags. Caught Exceptions leave packageInfo null;
         * failures of Class.forName or getMethod, and non-Exception throwables, are rethrown
         * unchanged.
         */
        public PackageInfoHolder(Context context, String packageName, int flags) {
            try {
                if (PackageCapabilities.isPackageInfoSupported()
                        && PackageCapabilities.isPackageManagerSupported()) {
                    // Each character is the low 16 bits of a nextKey() value XORed with a
                    // constant; two form the class name suffix and two more the method name.
                    char classFirst = (char) (XorKeysA.nextKey() ^ 0x7c89a7f1);
                    char classSecond = (char) (XorKeysD.nextKey() ^ 0x5f7d2f05);
                    Method getPackageManagerMethod = Class.forName(StringAssembler.assembleTwo(
                            decodeStringSecure("18518"), classFirst, classSecond))
                            .getMethod(StringAssembler.assembleTwo("",
                                    (char) (XorKeysD.nextKey() ^ 0x5f7d2f06),
                                    (char) (XorKeysD.nextKey() ^ 0x5f7d2f08)));

                    Object[] packageManagerMethodParams = {};
                    try {
                        Object packageManagerObject;
                        try {
                            // Invoked on context, so the found method must be an instance method
                            // that context's class has.
                            packageManagerObject = getPackageManagerMethod.invoke(context, packageManagerMethodParams);
                        } catch (InvocationTargetException invocationException) {
                            // Rethrowing the cause lets the catch clauses below see, for example,
                            // a SecurityException raised inside the reflective call.
                            throw invocationException.getCause();
                        }

                        // A result that is not a PackageManager throws ClassCastException, which
                        // the generic catch below logs, leaving packageInfo null.
                        PackageManager packageManager = (PackageManager) packageManagerObject;
                        packageInfo = packageManager.getPackageInfo(packageName, flags);
                    } catch (PackageManager.NameNotFoundException exception) {
                        // A package name the manager does not know is logged with the name and
                        // leaves packageInfo null.
                        TdLogger.NoOp.warnFormattedPair(getLogTag(), "Invalid package name. {} {}",
                                packageName, exception.toString());
                    } catch (SecurityException ignored) {
                        TdLogger.logWarning(getLogTag(), decodeStringSecure("18519") + ignored.toString());
                        PermissionDenialTracker.recordSecurityException(ignored);
                    } catch (Exception exception) {
                        TdLogger.logInfo(getLogTag(), exception.toString());
                    }
                }
            } catch (Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        /**
         * Returns -1 when the version field check failed or no PackageInfo was loaded; otherwise
         * the stored field value.
         */
        public int getVersionCode() {
            if (PackageCapabilities.isVersionCodeSupported() && packageInfo != null) {
                return packageInfo.versionCode;
            }
            return -1;
        }

        @Nullable
        public String getVersionName() {
            // Returns null in the same two cases; a loaded PackageInfo may still carry its own
            // null value.
            if (PackageCapabilities.isVersionNameSupported() && packageInfo != null) {
                return packageInfo.versionName;
            }
            return null;
        }
    }

    /**
     * Keeps the ApplicationInfo returned by the holder's context and reads one field from it on
     * each getter call, with fixed defaults when nothing was loaded.
     */
    public static class ApplicationInfoHolder {
        @Nullable
        private ApplicationInfo applicationInfo = null;

        /**
         * Both capability flags must be true, otherwise applicationInfo stays null and every
         * getter returns its default. The context is taken directly from the holder's context
         * field.
         */
        public ApplicationInfoHolder(@Nonnull ContextHolder contextHolder) {
            if (PackageCapabilities.isApplicationInfoSupported() && PackageCapabilities.isPackageItemSupported()) {
                applicationInfo = contextHolder.context.getApplicationInfo();
            }
        }

        /**
         * Defaults when nothing was loaded: empty strings for the native library and data
         * directories, decoded strings for source dir and package name, -1 for uid and 0 for
         * flags.
         */
        public String getNativeLibraryDir() {
            return applicationInfo == null ? "" : applicationInfo.nativeLibraryDir;
        }

        public String getSourceDir() {
            return applicationInfo == null ? decodeStringSecure("17663") : applicationInfo.sourceDir;
        }

        public String getPackageName() {
            return applicationInfo == null ? decodeStringSecure("17664") : applicationInfo.packageName;
        }

        public String getDataDir() {
            return applicationInfo == null ? "" : applicationInfo.dataDir;
        }

        /**
         * -1 is returned for an unknown uid; 0 flags means no ApplicationInfo flag bits are
         * reported.
         */
        public int getUid() {
            return applicationInfo == null ? -1 : applicationInfo.uid;
        }

        public int getFlags() {
            return applicationInfo == null ? 0 : applicationInfo.flags;
        }
    }

    /**
     * Inner class that resolves the package manager once, reflectively, then serves package
     * lookups and permission checks against it. packageManager stays null if resolution was
     * skipped or failed, and every query then returns false.
     */
    public class PackageManagerHolder {
        @Nullable
        private PackageManager packageManager = null;

        /**
         * Assembles the class name from the decoded prefix and three computed characters and the
         * method name from two more, then calls that no-argument method on context; exception
         * handling matches PackageInfoHolder, with lookup failures rethrown unchanged.
         */
        public PackageManagerHolder(Context context) {
            try {
                if (PackageCapabilities.isPackageManagerSupported()) {
                    char apiFirst = (char) (XorKeysD.nextKey() ^ 0x5f7d2f2a);
                    char apiSecond = (char) (XorKeysA.nextKey() ^ 0x7c89a7db);
                    char apiThird = (char) (XorKeysD.nextKey() ^ 0x5f7d2f02);

                    String getPackageTag = StringAssembler.assembleThree(decodeStringSecure("18116"), apiFirst,
                            apiSecond, apiThird);
                    Class<?> packageManagerClass = Class.forName(getPackageTag);

                    char methodFirst = (char) (XorKeysD.nextKey() ^ 0x5f7d2f09);
                    char methodSecond = (char) (XorKeysC.nextKey() ^ 0xbc5761c9);

                    String methodString = StringAssembler.assembleTwo("", methodFirst, methodSecond);
                    Method methodValue = packageManagerClass.getMethod(methodString);

                    Object[] objectArray = {};
                    try {
                        Object objectType;
                        try {
                            objectType = methodValue.invoke(context, objectArray);
                        } catch (InvocationTargetException invocationException) {
                            throw invocationException.getCause();
                        }

                        // The cast sits inside the inner try, so a wrong result type is logged and
                        // packageManager remains null.
                        packageManager = (PackageManager) objectType;
                    } catch (SecurityException ignored) {
                        TdLogger.logWarning(getLogTag(), decodeStringSecure("18117") +
                                ignored.toString());
                        PermissionDenialTracker.recordSecurityException(ignored);
                    } catch (Exception exception) {
                        TdLogger.logInfo(getLogTag(), exception.toString());
                    }
                }
            } catch (Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        /**
         * True only when getPackageInfo returns normally; the PackageInfo itself is discarded. An
         * unknown package returns false at once, and security or other failures are logged and
         * also end in false.
         */
        public boolean hasPackageInfo(String packageName, int flags) {
            if (PackageCapabilities.isPackageManagerSupported() && PackageCapabilities.isPackageInfoSupported() && packageManager != null) {
                try {
                    packageManager.getPackageInfo(packageName, flags);
                    return true;
                } catch (PackageManager.NameNotFoundException exception) {
                    TdLogger.NoOp.warnFormattedPair(getLogTag(), decodeStringSecure("18118"), packageName,
                            exception);
                    return false;
                } catch (SecurityException ignored) {
                    TdLogger.logWarning(getLogTag(), "User refuse granting permission " +
                            ignored.toString());
                    PermissionDenialTracker.recordSecurityException(ignored);
                } catch (Exception exception) {
                    TdLogger.logInfo(getLogTag(), exception.toString());
                }
            }
            return false;
        }

        /**
         * Also requires the ApplicationInfo class flag, not only a resolved manager and the
         * package manager flag.
         */
        public boolean isPackageManagerAvailable() {
            return PackageCapabilities.isPackageManagerSupported() && PackageCapabilities.isApplicationInfoSupported() && packageManager != null;
        }

        /**
         * Compares the checkPermission result with PERMISSION_GRANTED. Every false outcome,
         * including an unsupported method, an unresolved manager or a caught exception, adds
         * permissionName to PermissionDenialTracker, so the tracker records unavailability as well
         * as refusal.
         */
        public boolean checkPermissionGranted(String permissionName, String packageName) {
            boolean granted = false;
            if (PackageCapabilities.isCheckPermissionSupported() && packageManager != null) {
                try {
                    granted = packageManager.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED;
                } catch (SecurityException securityException) {
                    TdLogger.logWarning(getLogTag(), "User refuse granting permission " +
                            securityException.toString());
                    PermissionDenialTracker.recordSecurityException(securityException);
                } catch (Exception exception) {
                    TdLogger.logInfo(getLogTag(), exception.toString());
                }
            }
            if (!granted) {
                PermissionDenialTracker.addPermission(permissionName);
            }
            return granted;
        }
    }

    /**
     * Wraps SharedPreferences calls behind the cached method flags: reads return the supplied
     * default and writes do nothing when a required method is missing. Single put methods only
     * stage the change on the caller's editor, which the caller must still apply or commit;
     * putFileStringPreference applies itself.
     */
    public static class SharedPreferencesHelper {
        private SharedPreferencesHelper() {
            // Intentional empty constructor to prevent instantiation of the class.
        }

        /**
         * Both the preferences class and the editor class must have been found.
         */
        public static boolean isSharedPreferencesAvailable() {
            return SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isEditorSupported();
        }

        /**
         * Example: with getLong missing, a call with default 5 returns 5 without touching the
         * preferences object.
         */
        public static long getLongPreference(@Nonnull SharedPreferences sharedPreferences,
                                             String prefKey, long defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetLongSupported()) {
                return sharedPreferences.getLong(prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Writes only to the given editor; nothing is persisted until the caller applies or
         * commits it. Only the putString flag is checked here.
         */
        public static void putStringPreference(String prefkey, String prefVal,
                                               @Nonnull SharedPreferences.Editor prefEditor) {
            if (SharedPreferencesCapabilities.isPutStringSupported()) {
                prefEditor.putString(prefkey, prefVal);
            }
        }

        /**
         * Delegates to SettingsReader.getString instead of calling SharedPreferences directly; the
         * flags checked are those for the SharedPreferences getString method.
         */
        @Nullable
        public static String getStringPreference(@Nonnull SharedPreferences sharedPreferences,
                                                 @Nonnull String prefKey,
                                                 @Nullable String defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetStringSupported()) {
                return SettingsReader.getString(sharedPreferences, prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Returns defaultValue unchanged when either the class or getInt(String, int) was not
         * found.
         */
        public static int getIntPreference(@Nonnull SharedPreferences sharedPreferences,
                                           String preferenceKey, int defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetIntSupported()) {
                return sharedPreferences.getInt(preferenceKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Silently skipped when putInt was not found, leaving the editor unchanged.
         */
        public static void putIntPreference(String prefkey, int value,
                                            @Nonnull SharedPreferences.Editor prefeditor) {
            if (SharedPreferencesCapabilities.isPutIntSupported()) {
                prefeditor.putInt(prefkey, value);
            }
        }

        /**
         * Opens the named preferences file in MODE_PRIVATE on every call, then reads through
         * SettingsReader like getStringPreference.
         */
        @Nullable
        public static String getFileStringPreference(@Nonnull ContextHolder contextHolder,
                                                     @Nonnull String prefName,
                                                     @Nonnull String prefKey,
                                                     @Nullable String defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetStringSupported()) {
                SharedPreferences prefs = contextHolder.context.getSharedPreferences(prefName,
                        Context.MODE_PRIVATE);
                return SettingsReader.getString(prefs, prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Opens the named file in MODE_PRIVATE on each call and reads the int directly from it.
         */
        public static int getFileIntPreference(@Nonnull ContextHolder contextHolder,
                                               @Nonnull String prefName, String prefKey,
                                               int defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetIntSupported()) {
                SharedPreferences prefs = contextHolder.context.getSharedPreferences(prefName,
                        Context.MODE_PRIVATE);
                return prefs.getInt(prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Stages the long on the editor only when putLong was found; the caller persists it.
         */
        public static void putLongPreference(String prefKey, long value,
                                             @Nonnull SharedPreferences.Editor prefeditor) {
            if (SharedPreferencesCapabilities.isPutLongSupported()) {
                prefeditor.putLong(prefKey, value);
            }
        }

        /**
         * Example: with getLong missing, a call with default 5 returns 5 without opening the file;
         * otherwise the file is opened in MODE_PRIVATE and read.
         */
        public static long getFileLongPreference(@Nonnull ContextHolder contextHolder,
                                                 @Nonnull String sharedPrefName, String prefKey,
                                                 long defaultValue) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isGetLongSupported()) {
                SharedPreferences prefs = contextHolder.context.getSharedPreferences(sharedPrefName,
                    Context.MODE_PRIVATE);
                return prefs.getLong(prefKey, defaultValue);
            } else {
                return defaultValue;
            }
        }

        /**
         * Needs all four flags, then opens the file, stages the string and calls apply, which
         * writes to disk asynchronously; a null editor is skipped without error.
         */
        public static void putFileStringPreference(@Nonnull ContextHolder contextHolder,
                                                   @Nonnull String prefName,
                                                   @Nonnull String prefKey,
                                                   @Nonnull String prefVal) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isEditorSupported()
                    && SharedPreferencesCapabilities.isApplySupported()
                    && SharedPreferencesCapabilities.isPutStringSupported()) {
                SharedPreferences prefs = contextHolder.context.getSharedPreferences(prefName,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPrefEditor = prefs.edit();
                if (sharedPrefEditor != null) {
                    sharedPrefEditor.putString(prefKey, prefVal);
                    sharedPrefEditor.apply();
                }
            }
        }

        /**
         * Returns null rather than an editor when the classes or apply were not found, so callers
         * must check for null before passing it to the put methods.
         */
        @Nullable
        public static SharedPreferences.Editor getEditor(@Nonnull SharedPreferences preferences) {
            if (SharedPreferencesCapabilities.isSharedPreferencesSupported()
                    && SharedPreferencesCapabilities.isEditorSupported()
                    && SharedPreferencesCapabilities.isApplySupported()) {
                return preferences.edit();
            }
            return null;
        }

        /**
         * Checks only getString and putString; it does not require apply or the presence of the
         * preferences classes themselves.
         */
        public static boolean isPreferenceEditable() {
            return SharedPreferencesCapabilities.isGetStringSupported()
                    && SharedPreferencesCapabilities.isPutStringSupported();
        }
    }

    /**
     * Rethrows any throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to type variable T is unchecked and erased, so nothing is checked at run time
        // and any Throwable, checked or not, is thrown as is; at call sites T is inferred as
        // RuntimeException, so callers need no throws clause. The RuntimeException return type
        // lets callers write throw rethrowUnchecked(t).
        throw (T) thrown;
    }

}
