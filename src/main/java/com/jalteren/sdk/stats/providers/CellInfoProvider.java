/*
 * Writes the serving cell's identity and signal values into a stats snapshot, but only when the
 * monitor allows cell info. On API 17 and up it picks a registered cell from getAllCellInfo and
 * writes its LTE, GSM or WCDMA fields, returning once the identity fields are written. Otherwise
 * it falls back to getCellLocation, which reports only GSM locations, and takes mcc and mnc from
 * the network operator string. start and stop do nothing because every read happens per snapshot.
 */
package com.jalteren.sdk.stats.providers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.List;

public class CellInfoProvider extends StatsProvider {

  public CellInfoProvider(Context context, ConnectivityMonitor telephony,
                          CallStateTracker phoneInfo) {
    super(context, telephony, phoneInfo);
  }

  /**
   * No listener is registered; all cell data is read fresh inside snapshot.
   */
  @Override
  public void start() {

  }

  @Override
  public void stop() {

  }

  @SuppressLint("MissingPermission")
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @Override
  public void snapshot(final CellStats stats) {
    if (!telephony.isCellInfoAllowed()) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      List<CellInfo> cellInfo = phoneInfo != null ? phoneInfo.getAllCellInfo() : null;
      // A registered LTE cell wins over the first registered cell of another kind
      CellInfo registeredCellInfo = null;
      if (cellInfo != null) {
        // With a registered GSM cell followed by a registered WCDMA cell, the GSM one is kept; a
        // registered LTE cell anywhere in the list becomes the choice and ends the loop.
        for (CellInfo input : cellInfo) {
          if (input.isRegistered()) {
            if (input instanceof CellInfoLte) {
              registeredCellInfo = input;
              break;
            }
            if (registeredCellInfo == null) {
              registeredCellInfo = input;
            }
          }
        }
      }

      if (registeredCellInfo != null) {
        if (registeredCellInfo instanceof CellInfoLte) {
          CellInfoLte cellInfoLte = (CellInfoLte) registeredCellInfo;
          CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
          CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
          // Signal values are written even when the identity is null; in that case nothing
          // returns, so the fallback below may add or overwrite mcc, mnc, cid and lac.
          if (cellSignalStrengthLte != null) {
            stats.put("lta", cellSignalStrengthLte.getTimingAdvance());
            stats.put("dbm", cellSignalStrengthLte.getDbm());
            stats.put("lvl", cellSignalStrengthLte.getLevel());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              stats.put("rsrp", cellSignalStrengthLte.getRsrp());
              stats.put("rsrq", cellSignalStrengthLte.getRsrq());
              stats.put("rssnr", cellSignalStrengthLte.getRssnr());
              stats.put("cqi", cellSignalStrengthLte.getCqi());
            }
          }
          if (cellIdentityLte != null) {
            stats.put("pci", cellIdentityLte.getPci());
            stats.put("mcc", cellIdentityLte.getMcc());
            stats.put("mnc", cellIdentityLte.getMnc());
            stats.put("cid", cellIdentityLte.getCi());
            // The LTE tracking area code goes under the same lac key, and ci under cid, that the
            // GSM and WCDMA branches use for their location area and cell ids.
            stats.put("lac", cellIdentityLte.getTac());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              stats.put("efcn", cellIdentityLte.getEarfcn());
            }
            // Returning here skips the fallback, so a full LTE reading is never mixed with legacy
            // location values.
            return;
          }
        } else if (registeredCellInfo instanceof CellInfoGsm) {
          CellInfoGsm cellInfoGsm = (CellInfoGsm) registeredCellInfo;
          CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
          CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
          if (cellSignalStrengthGsm != null) {
            // GSM timing advance needs API 26, so older devices omit lta for GSM cells.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              stats.put("lta", cellSignalStrengthGsm.getTimingAdvance());
            }
            stats.put("dbm", cellSignalStrengthGsm.getDbm());
            stats.put("lvl", cellSignalStrengthGsm.getLevel());
          }
          if (cellIdentityGsm != null) {
            stats.put("mcc", cellIdentityGsm.getMcc());
            stats.put("mnc", cellIdentityGsm.getMnc());
            stats.put("cid", cellIdentityGsm.getCid());
            stats.put("lac", cellIdentityGsm.getLac());
            return;
          }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          if (registeredCellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) registeredCellInfo;
            CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
            CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
            if (cellSignalStrengthWcdma != null) {
              stats.put("dbm", cellSignalStrengthWcdma.getDbm());
              stats.put("lvl", cellSignalStrengthWcdma.getLevel());
            }
            if (cellIdentityWcdma != null) {
              stats.put("mcc", cellIdentityWcdma.getMcc());
              stats.put("mnc", cellIdentityWcdma.getMnc());
              stats.put("cid", cellIdentityWcdma.getCid());
              stats.put("lac", cellIdentityWcdma.getLac());
              return;
            }
          }
        }
      }
    }

    CellLocation cellLocation;
    // A missing location permission ends the snapshot with nothing more written; the outer
    // Throwable catch does the same for any other failure, including a null phoneInfo.
    try {
      try {
        cellLocation = phoneInfo.getCellLocation();
      } catch (SecurityException e) {
        e.getLocalizedMessage();
        return;
      }
      if (cellLocation == null) {
        return;
      }
    } catch (Throwable e) {
      return;
    }
    // Only GSM-style locations are reported; any other location type adds nothing.
    if (cellLocation instanceof GsmCellLocation) {
      GsmCellLocation gsmCell = (GsmCellLocation) cellLocation;
      String operator = phoneInfo.getNetworkOperator();
      // The first three characters of the operator string are the MCC and the rest the MNC, so
      // "310260" gives mcc 310 and mnc 260; a null or empty operator gives 0 for both.
      int mcc = TextUtils.isEmpty(operator) ? 0 :
                    ValueConverter.tryParseInt(operator.substring(0, 3), 0);
      int suppmnc = TextUtils.isEmpty(operator) ? 0 :
                        ValueConverter.tryParseInt(operator.substring(3), 0);
      stats.put("mcc", mcc);
      stats.put("mnc", suppmnc);
      stats.put("cid", gsmCell.getCid());
      stats.put("lac", gsmCell.getLac());
    }
  }

}
