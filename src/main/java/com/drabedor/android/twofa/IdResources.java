/*
 * Each field copies one id from the generated R.id class into a holder that cannot be
 * instantiated, so code can refer to these view ids through this one class. The values are read
 * from R.id when the class initializes, so each constant equals its R.id entry.
 */
package com.drabedor.android.twofa;

/** The view ids that the authentication screen looks up. */
public final class IdResources {
    /**
     * Private, so the class is only a holder of static ids.
     */
    private IdResources() {
    }

    /**
     * Constants keep the ids' own spelling, mixed case and underscores alike, so each name matches
     * its id one to one.
     */
    public static final int backup_container = R.id.backup_container;
    public static final int btnChange = R.id.btnChange;
    public static final int btnContinue = R.id.btnContinue;
    public static final int btnEnableFP = R.id.btnEnableFP;
    public static final int btnEnterPin = R.id.btnEnterPin;
    public static final int btnForgotPin = R.id.btnForgotPin;
    public static final int btnSeeWhy = R.id.btnSeeWhy;
    public static final int btnUseFingerprint = R.id.btnUseFingerprint;
    public static final int chkEnrollFingerPrint = R.id.chkEnrollFingerPrint;
    public static final int fingerprintContainer = R.id.fingerprintContainer;
    public static final int fingerprint_icon = R.id.fingerprint_icon;
    public static final int fingerprint_status = R.id.fingerprint_status;
    public static final int lblDivider = R.id.lblDivider;
    public static final int lblDividerOR = R.id.lblDividerOR;
    public static final int lblEnterPin = R.id.lblEnterPin;
    public static final int lblNewFingerprintMsg = R.id.lblNewFingerprintMsg;
    public static final int lblNewfpDisabled = R.id.lblNewfpDisabled;
    public static final int lblQuest = R.id.lblQuest;
    public static final int lblauthpaymsg = R.id.lblauthpaymsg;
    public static final int pin1 = R.id.pin1;
    public static final int pin2 = R.id.pin2;
    public static final int pin3 = R.id.pin3;
    public static final int pin4 = R.id.pin4;
    public static final int radioButton1 = R.id.radioButton1;
    public static final int radioButton2 = R.id.radioButton2;
}
