/*
 * Reads the device's cell list through TelephonyManager and turns registered cells into two
 * outputs: a map of signal values and a string of cell identity fields. Both public methods get
 * the list from getCellInfos and call getCellType before casting to a CellInfo subclass, so a
 * subclass the platform does not support counts as UNKOWN and is skipped. The string path also
 * runs each identity through isValid before appendCell writes it.
 */
package com.dalsalio.internal.risk.profiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CellInfoCollector {

    /**
     * Marks an identity field that a cell type does not have; appendCell leaves such fields out,
     * as with the CDMA mcc.
     */
    private static final int UNSET = -1;
    private static final String tag = TdLogger.buildTag(CellInfoCollector.class);

    /**
     * Returns an empty map when no cell list is available, and null when a registered cell leaves
     * fewer than three entries. Every registered cell of a known type writes the same keys, so
     * later cells overwrite earlier ones and the map ends with the last such cell's values. The
     * asu entry is written only when its level is known, so an earlier cell's asu can remain.
     */
    @TargetApi(18) // uses CellInfo.isRegistered and CellSignalStrength
    public static Map<String, String> collectSignalInfo(@Nonnull Context context) {
        Map<String, String> signalMapper = new HashMap<>();
        List<CellInfo> cellInfos = getCellInfos(context);

        if (cellInfos == null || cellInfos.size() <= 0) {
            return signalMapper;
        }

        for (CellInfo info : cellInfos) {
            // Neighbour cells that are not registered add nothing to the map.
            if (!info.isRegistered()) {
                continue;
            }

            CellSignalStrength signalStrength;
            String cellIdentityInfo;

            switch (getCellType(info)) {
                case WCDMA:
                    CellInfoWcdma wcdmaCellInfo = (CellInfoWcdma) info;
                    signalStrength = wcdmaCellInfo.getCellSignalStrength();
                    cellIdentityInfo = wcdmaCellInfo.getCellIdentity().toString();
                    putSignal(signalStrength, cellIdentityInfo, signalMapper);
                    break;
                case GSM:
                    CellInfoGsm gsmCellInfo = (CellInfoGsm) info;
                    signalStrength = gsmCellInfo.getCellSignalStrength();
                    cellIdentityInfo = gsmCellInfo.getCellIdentity().toString();
                    putSignal(signalStrength, cellIdentityInfo, signalMapper);
                    break;
                case LTE:
                    CellInfoLte lteCellInfo = (CellInfoLte) info;
                    signalStrength = lteCellInfo.getCellSignalStrength();
                    cellIdentityInfo = lteCellInfo.getCellIdentity().toString();
                    putSignal(signalStrength, cellIdentityInfo, signalMapper);
                    break;
                case CDMA:
                    CellInfoCdma cdmaCellInfo = (CellInfoCdma) info;
                    signalStrength = cdmaCellInfo.getCellSignalStrength();
                    cellIdentityInfo = cdmaCellInfo.getCellIdentity().toString();
                    putSignal(signalStrength, cellIdentityInfo, signalMapper);
                    break;
                default:
                    break;
            }

            // putSignal always writes three keys, so this only fires while no known-type cell has
            // been seen. For example, a first registered cell of UNKOWN type leaves the map empty,
            // and the method returns null without looking at later cells.
            if (signalMapper.size() < 3) {
                return null;
            }
        }

        return signalMapper;
    }

    /**
     * Writes three entries on every call (dBm, level and identity string), plus a fourth for the
     * asu level when it is known.
     */
    @TargetApi(18) // uses CellSignalStrength
    private static void putSignal(
            @Nonnull CellSignalStrength signalStrength, String cellIdentityInfo,
            @Nonnull Map<String, String> signalMapper) {

        final String ss_dBm = "ss_dBm";
        final String cii = "cii";

        // An asu level of 99 means unknown, so that key is left as it was rather than written.
        if (signalStrength.getAsuLevel() != 99) { // 99 = unknown
            String asu = String.valueOf(signalStrength.getAsuLevel());
            signalMapper.put(StringUtil2.decodeStringSecure("15927"), asu);
        }

        String dbm = String.valueOf(signalStrength.getDbm());
        signalMapper.put(ss_dBm, dbm);

        String dbmLevel = String.valueOf(signalStrength.getLevel());
        signalMapper.put(StringUtil2.decodeStringSecure("15928"), dbmLevel);

        signalMapper.put(cii, cellIdentityInfo);
    }

    /**
     * Appends the first registered cell, then each later registered cell whose type has a strictly
     * lower getPriority value than the type last taken. The entries are joined with no separator
     * between cells. A second cell of the same type as the last one taken is never appended.
     */
    @TargetApi(18) // uses CellInfo.isRegistered
    public static String collectCellString(@Nonnull Context context) {

        StringBuilder b = new StringBuilder();

        // this is a list of neighbor too
        List<CellInfo> cellInfos = getCellInfos(context);
        // Only a starting value; the first registered cell replaces it whatever its type.
        DeviceInfo.CellType typePriority = DeviceInfo.CellType.LTE; // this hold the last priority of the cell type we handle
        // we want the highest priority item that is currently registered

        if (cellInfos == null || cellInfos.size() <= 0) {
            return b.toString();
        }

        // Forces the first registered cell to be taken even if its priority is no better than LTE.
        boolean first = true; // first run

        for (CellInfo info : cellInfos) {

            int cid = UNSET, mnc = UNSET, lac = UNSET, mcc = UNSET;

            if (!info.isRegistered()) {
                continue;
            }

            DeviceInfo.CellType type = getCellType(info);

            // override priority if this is first run or if this is a better type
            if (first || (typePriority.getPriority() > type.getPriority())) {
                first = false;

                switch (type) {
                    case WCDMA:
                        CellIdentityWcdma wcdmaCellIdentity = ((CellInfoWcdma) info).getCellIdentity();

                        cid = wcdmaCellIdentity.getCid();
                        mcc = wcdmaCellIdentity.getMcc();
                        mnc = wcdmaCellIdentity.getMnc();
                        lac = wcdmaCellIdentity.getLac();

                        appendCell(type, cid, mnc, mcc, lac, b);
                        break;
                    case GSM:
                        CellIdentityGsm gsmCellIdentity = ((CellInfoGsm) info).getCellIdentity();

                        cid = gsmCellIdentity.getCid();
                        mcc = gsmCellIdentity.getMcc();
                        mnc = gsmCellIdentity.getMnc();
                        lac = gsmCellIdentity.getLac();

                        appendCell(type, cid, mnc, mcc, lac, b);
                        break;
                    case LTE:
                        CellIdentityLte lteCellIdentity = ((CellInfoLte) info).getCellIdentity();
                        cid = lteCellIdentity.getCi();
                        mcc = lteCellIdentity.getMcc();
                        mnc = lteCellIdentity.getMnc();
                        lac = lteCellIdentity.getTac();

                        appendCell(type, cid, mnc, mcc, lac, b);
                        break;
                    case CDMA:
                        CellIdentityCdma cdmaCellIdentity = ((CellInfoCdma) info).getCellIdentity();
                        // CDMA identities have no country code, so mcc is UNSET and the base
                        // station, system and network ids fill the other slots.
                        cid = cdmaCellIdentity.getBasestationId();
                        mnc = cdmaCellIdentity.getSystemId();
                        lac = cdmaCellIdentity.getNetworkId();
                        mcc = UNSET;

                        appendCell(type, cid, mnc, mcc, lac, b);
                        break;
                    default: // UNKOWN CellInfo
                        break;
                }

                // Updated even for UNKOWN, so a registered unknown cell becomes the type that
                // later cells must beat.
                typePriority = type;
            }
        }

        return b.toString();
    }

    // Needed for CellInfo, CellInfoLte, and isRegistered is checked.
    @Nullable
    @TargetApi(18)
    private static List<CellInfo> getCellInfos(@Nonnull Context context) {

        // Returns null when the capability check fails, when the service is not a
        // TelephonyManager, or when the call throws; both callers treat null like an empty list.
        if (!ProfilingHelper.TelephonyCapabilities.hasAllCellInfo()) {
            return null;
        }

        try {
            Object tm = context.getSystemService(StringUtil2.decodeStringSecure("15929"));

            if (tm instanceof TelephonyManager) {
                return ((TelephonyManager) tm).getAllCellInfo();
            }

        } catch (SecurityException e) {
            // A refused permission is recorded for the profile instead of being thrown to the
            // caller.
            TdLogger.NoOp.debugFormatted(tag, "User refuse granting permission {}", e.toString());
            PermissionDenialTracker.recordSecurityException(e);

        } catch (Exception e) {
            TdLogger.logInfo(tag, e.toString());
        }

        return null;
    }

    /**
     * Writes nothing when isValid fails. Otherwise it writes the type and a separator, then cid,
     * mcc and mnc each followed by the separator, then lac with none after it, skipping UNSET
     * fields. A cell whose lac is UNSET therefore ends on a separator.
     */
    private static void appendCell(DeviceInfo.CellType type, int cid, int mnc, int mcc, int lac, StringBuilder b) {

        if (isValid(cid, mnc, mcc, lac)) {
            b.append(type);
            String separator = StringUtil2.decodeStringSecure("15930");
            b.append(separator);

            if (cid != UNSET) {
                b.append(cid);
                b.append(separator);
            }

            if (mcc != UNSET) {
                b.append(mcc);
                b.append(separator);
            }

            if (mnc != UNSET) {
                b.append(mnc);
                b.append(separator);
            }

            if (lac != UNSET) {
                b.append(lac);
            }
        }
    }

    // Only needed for type reference to CellInfo* supported classes.
    @Nonnull
    private static DeviceInfo.CellType getCellType(CellInfo info) {

        // Each branch needs platform support for that CellInfo subclass before the instanceof test
        // and the later cast.
        if (ProfilingHelper.TelephonyCapabilities.isWcdmaSupported() && (info instanceof CellInfoWcdma)) {
            return DeviceInfo.CellType.WCDMA;
        }

        if (ProfilingHelper.TelephonyCapabilities.isCellInfoGsmSupported() && (info instanceof CellInfoGsm)) {
            return DeviceInfo.CellType.GSM;
        }

        if (ProfilingHelper.TelephonyCapabilities.isCellInfoLteSupported() && (info instanceof CellInfoLte)) {
            return DeviceInfo.CellType.LTE;
        }

        if (ProfilingHelper.TelephonyCapabilities.isCellInfoCdmaSupported() && (info instanceof CellInfoCdma)) {
            return DeviceInfo.CellType.CDMA;
        }

        return DeviceInfo.CellType.UNKOWN;
    }

    /**
     * Integer.MAX_VALUE in any of the four fields, the value Android reports for an unknown
     * identity field, rejects the whole cell.
     */
    private static boolean isValid(int cid, int mnc, int mcc, int lac) {
        return cid != Integer.MAX_VALUE && mcc != Integer.MAX_VALUE && mnc != Integer.MAX_VALUE && lac != Integer.MAX_VALUE;
    }
}
