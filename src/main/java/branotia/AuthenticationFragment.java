package branotia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabedor.android.twofa.IdResources;
import com.drabedor.android.twofa.LayoutResources;
import com.drabedor.android.twofa.StringResources;
import branotia.core.data.SdkException;

public class AuthenticationFragment extends BaseFragment
        implements FingerprintHelper.FingerprintListener, FingerprintDialogFragment.PinKeyListener, View.OnKeyListener
{
    public static final String TAG = AuthenticationFragment.class.getSimpleName() + "-Drabedor";

    public View fingerprintContainer;
    public AppCompatButton useFingerprintButton;
    public FingerprintHelper fingerprintHelper;
    public CheckBox enrollCheckBox;
    public FingerprintManager.CryptoObject cryptoObject;
    public AppCompatTextView enterPinLabel;
    public AppCompatTextView newFingerprintMessage;
    public LinearLayout dividerOr;
    public AppCompatButton enableFingerprintButton;
    public AuthMode mode = AuthMode.PASSWORD;
    public View backupContainer;
    public EditText[] pinFields;
    public TextWatcher[] pinWatchers;
    public View divider;
    public boolean fingerprintStarted = false;
    public AppCompatButton enterPinButton;
    public boolean pausedForFingerprint = false;
    public LinearLayout newFpDisabledLabel;
    public AppCompatTextView authPayMessageLabel;
    public boolean pinOnlyMode = false;
    public String serverPrivateKey = "";
    public String localPrivateKey = null;
    public boolean serverKeyReceived = false;
    public String pinUid = null;
    public final char[] pinChars = new char[4];
    public boolean migrationForRbi = false;
    public boolean fingerprintPending = false;

    public static enum AuthMode{ FINGERPRINT, NEW_FINGERPRINT_ENROLLED, PASSWORD };

    public AuthenticationFragment() {
    }


    @TargetApi(23)
    public static AuthenticationFragment newInstance(Context context, PreferenceStore preferenceStore, PaymentConfig paymentConfig,
                                                     String sessionId) throws SdkException {
        final AuthenticationFragment authFrag = new AuthenticationFragment();

        authFrag.setMode( AuthMode.PASSWORD );

        Bundle arguments = new Bundle();
        arguments.putSerializable("CONFIG", paymentConfig);
        arguments.putString("session_id", sessionId);

        boolean fpEnabled = preferenceStore.getBoolean("branotia_use_fingerprint", false);
        boolean clearFingerPrintKey = !fpEnabled;

        if(fpEnabled && BiometricUtils.isFingerprintAvailable(context, true))
        {
            if (!preferenceStore.getBoolean("branotia_migration_for_rbi", false)) {
                clearFingerPrintKey = preferenceStore.getBoolean("branotia_migration_for_rbi_biometrics", false);
                if (!clearFingerPrintKey) {
                    try {
                        if (preferenceStore.getBoolean("branotia_AES_GCM_cipher_bm_update", false)) {
                            final Cipher cipher = BiometricUtils.getCipher("mk_biometric_key", preferenceStore.getString("branotia_bm_iv", ""));
                            if (cipher != null) {
                                authFrag.setMode(AuthMode.FINGERPRINT);
                                authFrag.assignCryptoObject(new FingerprintManager.CryptoObject(cipher));
                            } else {
                                authFrag.setMode(AuthMode.NEW_FINGERPRINT_ENROLLED);
                            }
                        }
                    } catch (SdkException e) {
                        if (!"INVALID_BIOMETRIC_KEY".equalsIgnoreCase(e.getMessage())) {
                            throw e;
                        }
                        preferenceStore.putBoolean("branotia_use_fingerprint", false);
                        clearFingerPrintKey = true;
                    }
                }
            } else {
                if (BiometricUtils.containsKey("mk_biometric_key") && !BiometricUtils.isKeyInvalidated("mk_biometric_key")) {
                    final Signature signature = BiometricUtils.getSignature("mk_biometric_key", preferenceStore);
                    authFrag.setMode(AuthMode.FINGERPRINT);
                    authFrag.assignCryptoObject(new FingerprintManager.CryptoObject(signature));
                } else {
                    authFrag.setMode(AuthMode.NEW_FINGERPRINT_ENROLLED);
                }
            }
        }

        if( clearFingerPrintKey)
        {
            BiometricUtils.resetBiometricState(preferenceStore, 6, false);
        }

        authFrag.setArguments( arguments );

        return authFrag;
    }



    @TargetApi(23)
    public final void setupFingerprintHelper(View view) {
        ImageView fingerPrintIcon = view.findViewById(IdResources.fingerprint_icon);
        TextView statusText = view.findViewById(IdResources.fingerprint_status);
        fingerprintHelper = new FingerprintHelper( requireActivity().getSystemService(FingerprintManager.class), fingerPrintIcon, statusText,  null, this);
    }

    public final boolean isFingerprintKeyInvalidated() throws SdkException {
        boolean invalidated = false;

        if( preferenceStore.getBoolean("branotia_AES_GCM_cipher_bm_update", false) )
        {
            invalidated  = BiometricUtils.isCipherKeyInvalidated("mk_biometric_key",  preferenceStore.getString("branotia_bm_iv", "") );
        }
        else
        {
            invalidated = BiometricUtils.isKeyInvalidated("mk_biometric_key");
        }

        return invalidated;
    }


    public final void startPayment()
    {
        if( canStartPayment() )
            loaderManager.restartLoader(4, null, loaderCallbacks).forceLoad();
    }


    public final void showNewFingerprintDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogContent = inflater.inflate(LayoutResources.mk_new_fp_dialog_content, null);

        builder.setView(dialogContent);

        AppCompatButton btnSubmit = dialogContent.findViewById(IdResources.btnContinue);
        AppCompatRadioButton radioButton1 = dialogContent.findViewById(IdResources.radioButton1);
        AppCompatRadioButton radioButton2 = dialogContent.findViewById(IdResources.radioButton2);
        radioButton2.setText( getString(StringResources.branotia_new_fp_lbl4,payableAmount));


        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideProgress();

                SdkUtils.setVisibility(View.GONE, useFingerprintButton, dividerOr, fingerprintContainer,
                        enterPinLabel, enrollCheckBox);
                SdkUtils.setVisibility(View.VISIBLE, backupContainer, newFingerprintMessage);
                pinFields[0].requestFocus();
                SdkUtils.showKeyboard(getActivity());
                if ( radioButton1.isChecked() ) {
                    SdkUtils.setVisibility(View.GONE, newFpDisabledLabel,divider);
                    enrollCheckBox.setChecked(true);
                    authPayMessageLabel.setText(getString(StringResources.branotia_msg_lbl,payableAmount));
                    authPayMessageLabel.setVisibility(View.VISIBLE);
                    pinOnlyMode = false;
                } else{
                    SdkUtils.setVisibility(View.VISIBLE, newFpDisabledLabel,divider);
                    enrollCheckBox.setChecked(false);
                    authPayMessageLabel.setText(getString(StringResources.branotia_lbl_pay_use_pay_pin,payableAmount));
                    pinOnlyMode = true;
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final void updateLayoutForMode() {

        switch (mode)
        {
            case FINGERPRINT:
            {
                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);
                newFpDisabledLabel.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                SdkUtils.hideKeyboard(getActivity(), pinFields[0]);

                if ( SdkUtils.isFingerprintSupported() && mode == AuthMode.FINGERPRINT)
                {
                    showFingerprintPrompt( (!migrationForRbi) );
                }
                break;
            }

            case NEW_FINGERPRINT_ENROLLED:
            {
                showNewFingerprintDialog();

                fingerprintContainer.setVisibility(View.VISIBLE);
                backupContainer.setVisibility(View.GONE);

                SdkUtils.hideKeyboard(getActivity(), pinFields[0]);

                break;
            }

            case PASSWORD:
            {
                if ( SdkUtils.isFingerprintSupported() )
                {
                    fingerprintHelper.stopListening();
                }

                newFpDisabledLabel.setVisibility(View.GONE);
                fingerprintContainer.setVisibility(View.GONE);
                backupContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                enterPinLabel.setVisibility(View.VISIBLE);
                newFingerprintMessage.setVisibility(View.GONE);
                enrollCheckBox.setVisibility(View.GONE);

                boolean fpEnabled = preferenceStore.getBoolean("branotia_use_fingerprint", false);

                if ( BiometricUtils.isFingerprintAvailable(getActivity(), true) )
                {
                    if( fpEnabled )
                    {
                        enterPinButton.setVisibility(View.VISIBLE);
                        dividerOr.setVisibility(View.VISIBLE);
                        enableFingerprintButton.setVisibility(View.GONE);
                        useFingerprintButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        enableFingerprintButton.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                        dividerOr.setVisibility(View.VISIBLE);
                        useFingerprintButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    enableFingerprintButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    dividerOr.setVisibility(View.GONE);
                    useFingerprintButton.setVisibility(View.GONE);
                }

                pinFields[0].requestFocus();
                SdkUtils.showKeyboard(getActivity());

                break;
            }
        }
    }


    @Override
    public void handleAction(int action, Object data)
    {
        switch (action)
        {
            case 100:
            {
                showProgress( getString(StringResources.branotia_progress_message_1) );
                loaderManager.restartLoader(7, null, loaderCallbacks).forceLoad();
                trackEvent("FORGOT_PIN_EVENT");
                break;
            }

            case 101:
            {
                trackEvent("CHANGE_NETBANKING_ACCOUNT");
                SdkUtils.changeAccount(getActivity(), preferenceStore, paymentConfig, null);
                break;
            }

            case 2604:
            {
                if (paymentConfig != null) {
                    try {
                        BiometricUtils.deleteKey("mk_biometric_key");
                    } catch (SdkException e) {
                        e.printStackTrace();
                    }
                    preferenceStore.remove("branotia_use_fingerprint");
                    preferenceStore.remove("mk_biometric_key");
                    setMode(AuthMode.PASSWORD);
                    updateLayoutForMode();
                }
                break;
            }

            default:
            {
                super.handleAction(action, data);
                break;
            }
        }
    }

    @Override
    public Object onSpecialEvent(int action, Object object)
    {
        // Back pressed: stop listening and close any open fingerprint dialog
        if(action == 1258 )
        {
            flowClosing = true;

            if ( fingerprintHelper != null && SdkUtils.isFingerprintSupported())
            {
                fingerprintHelper.stopListening();

                final DialogFragment fingerprintDialogFragment = (DialogFragment) requireActivity()
                        .getSupportFragmentManager().findFragmentByTag("authentication_fp_verification_fragment");

                if (fingerprintDialogFragment != null) {
                    fingerprintDialogFragment.dismiss();
                }
            }

            return null;
        }

        return super.onSpecialEvent(action, object);
    }


    @Override
    @TargetApi(23)
    public void onFingerprintSucceeded()
    {
        try
        {
            if (flowClosing)
            {
                hideProgress();
                return;
            }
            else if (migrationForRbi || (fingerprintPending && SdkUtils.isNotEmpty(localPrivateKey)))
            {
                showProgress( getString(StringResources.branotia_progress_message_2) );

                fingerprintStarted = true;
                verifyMode = "F";

                if(fingerprintPending )
                {
                    newMode = "P";
                    pinUpdated = true;
                    fingerprintPending = false;
                    SdkUtils.saveFingerprintPrivateKey(preferenceStore, localPrivateKey, paymentConfig);
                }
                else
                {
                    newMode = "B";
                }

                startPayment();
            }
            else
            {
                final String fingerprintJson = decryptStoredValue("branotia_fingerprint_json", cryptoObject.getCipher());
                if( SdkUtils.isNotEmpty(fingerprintJson) )
                {
                    try {
                        JSONObject fpJson = new JSONObject(fingerprintJson);
                        localPrivateKey = SdkUtils.optString(fpJson, "private_key", "");
                        byte[] privateKeyBytes = Base64Utils.decode(localPrivateKey);
                        final PrivateKey privateKey = KeyUtils.toPrivateKey(privateKeyBytes);
                        Arrays.fill(privateKeyBytes, (byte)0);


                        if ( paymentConfig.isSignatureRequired() )
                        {
                            String signedData = KeyUtils.signData(paymentConfig.getPaymentData(), privateKey);
                            paymentConfig.setSignature( signedData );
                        }
                    }catch (JSONException e) {
                        SdkUtils.logException(TAG, e);
                    }

                }

                fingerprintHelper.stopListening();
                fingerprintPending  = true;
                Signature signature = BiometricUtils.createSignature("mk_biometric_key", paymentConfig);

                cryptoObject = new FingerprintManager.CryptoObject(signature);

                showFingerprintPrompt( false);
            }
        } catch (IllegalBlockSizeException | BadPaddingException | SdkException e) {
            SdkUtils.failPayment(getActivity(), preferenceStore, transactionId, paymentConfig, null, isNetBanking, canChangeAccount,
                    true, "FAILED", "SDK", 6504, getString(StringResources.branotia_payment_failed));
        }
    }

    public final void showFingerprintPrompt( boolean newFingerprintAllowed )
    {
        fingerprintHelper.startListening(cryptoObject, getString(StringResources.branotia_lblUseFingerPrint), newFingerprintAllowed);
    }

    @Override
    public void onFingerprintIdle() {
    }

    @Override
    public void onFingerprintFailed( Boolean newFingerprintAllowed, String status)
    {
        cryptoObject = null;
        serverPrivateKey = null;

        if( flowClosing )
        {
            hideProgress();
            return ;
        }
        try {
            BiometricUtils.resetBiometricState(preferenceStore, 6, true);
        }catch (Exception e) {
            DialogUtils.showAlert(this.getActivity(), getString(StringResources.branotia_alert_title),
                    getString(StringResources.branotia_try_again),this.dialogCallback, true, 1);
        }
    }

    @Override
    @TargetApi(23)
    public void onFingerprintResult(boolean success, FingerprintManager.CryptoObject cryptoObject)
    {
        if( flowClosing )
        {
            hideProgress();
            return ;
        }

        if (success && null != cryptoObject)
        {
            this.cryptoObject = cryptoObject;

            showProgress( getString(StringResources.branotia_progress_message_2) );

            verifyMode = "F";
            newMode = "P";

            SdkUtils.saveFingerprintPrivateKey(preferenceStore, localPrivateKey, paymentConfig);

            startPayment();
        }
    }

    public final String decryptStoredValue(String keyName, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException
    {
        String encrypted = preferenceStore.getString(keyName, "");
        if (SdkUtils.isNotEmpty(encrypted)) {
            byte[] decryptedBytes = cipher.doFinal(Base64Utils.decode(encrypted));
            return new String(decryptedBytes);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Analytics.getInstance().setState(transactionId, 2);

            if( preferenceStore == null || paymentConfig == null || SdkUtils.isEmpty(jwtToken) )
            {
                ErrorDetails errorDetails = SdkUtils.createErrorDetails(isNetBanking, canChangeAccount,
                        ErrorCode.UNKNOWN_ERROR, getString(StringResources.branotia_failed_retry) );
                SdkUtils.notifyFailure(paymentCallback, errorDetails, virtualPaymentAddress, transactionId);
                Analytics.getInstance().reportEventWithoutCount(getActivity(), transactionId, "FAILED", null, "SDK", 6502,
                        getString(StringResources.branotia_payment_failed));
                return null;
            }

            final View fragmentView = inflater.inflate(LayoutResources.mk_fragment_authentication_container, container, false);
            setupHeader(fragmentView, getString(StringResources.branotia_confirm_pay), "AUTH_SCREEN");

            migrationForRbi = preferenceStore.getBoolean("branotia_migration_for_rbi", false);
            Analytics.getInstance().logScreen(transactionId, "REPEAT_AUTH_SCREEN","ENTRY");

            if (isNetBanking) {
                loaderManager.restartLoader(10, null, loaderCallbacks).forceLoad();
            }

            AppCompatButton btnChange = fragmentView.findViewById(IdResources.btnChange);
            if (canChangeAccount && isNetBanking)
            {
                btnChange.setVisibility(View.VISIBLE);
                btnChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        DialogUtils.showMessage(getActivity(), getString(StringResources.branotia_lbl_change_account),
                                getString(StringResources.branotia_lbl_change_account_desc),
                                dialogCallback, true, false, 101);
                    }
                });
            }
            else
            {
                btnChange.setVisibility(View.GONE);
            }


            fingerprintContainer = fragmentView.findViewById(IdResources.fingerprintContainer);
            backupContainer = fragmentView.findViewById(IdResources.backup_container);

            newFpDisabledLabel=fragmentView.findViewById(IdResources.lblNewfpDisabled);

            AppCompatButton btnSeeWhy = fragmentView.findViewById(IdResources.btnSeeWhy);
            btnSeeWhy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateLayoutForMode();
                }
            });
            enterPinButton = fragmentView.findViewById(IdResources.btnEnterPin);
            enterPinButton.setText( getString(StringResources.branotia_lblEnterPin, payableAmount) );
            useFingerprintButton = fragmentView.findViewById(IdResources.btnUseFingerprint);
            dividerOr = fragmentView.findViewById(IdResources.lblDividerOR);
            divider = fragmentView.findViewById(IdResources.lblDivider);
            Button btnForgotPin = fragmentView.findViewById(IdResources.btnForgotPin);
            enableFingerprintButton = fragmentView.findViewById(IdResources.btnEnableFP);
            authPayMessageLabel = fragmentView.findViewById(IdResources.lblauthpaymsg);

            boolean fpEnabled = preferenceStore.getBoolean("branotia_use_fingerprint", false);

            if (BiometricUtils.isFingerprintAvailable(getActivity(), true )&& fpEnabled  && mode == AuthMode.FINGERPRINT){
                authPayMessageLabel.setText(getString(StringResources.branotia_lbl_pay_use_fp,payableAmount));
            } else {
                authPayMessageLabel.setText(getString(StringResources.branotia_lbl_pay_use_pay_pin,payableAmount));
            }

            Pair<EditText[], TextWatcher[]> setups = PinUtils.setupPinFields(fragmentView, this.pinListener);
            this.pinFields = setups.first;
            this.pinWatchers = setups.second;
            enterPinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mode = AuthMode.PASSWORD;

                    updateLayoutForMode();
                }
            });


            enableFingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if( SdkUtils.isFingerprintSupported()) {

                        setMode(AuthMode.FINGERPRINT);

                        enableFingerprintButton.setVisibility(View.GONE);
                        newFpDisabledLabel.setVisibility(View.GONE);
                        fingerprintContainer.setVisibility(View.GONE);
                        backupContainer.setVisibility(View.VISIBLE);
                        useFingerprintButton.setVisibility(View.GONE);
                        dividerOr.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        enterPinLabel.setVisibility(View.GONE);
                        newFingerprintMessage.setVisibility(View.VISIBLE);
                        enrollCheckBox.setVisibility(View.GONE);
                        enrollCheckBox.setChecked(true);
                        authPayMessageLabel.setText(getString(StringResources.branotia_msg_lbl,payableAmount));
                        authPayMessageLabel.setVisibility(View.VISIBLE);

                        pinFields[0].requestFocus();
                        SdkUtils.showKeyboard(getActivity());
                        pinOnlyMode = false;

                    }
                }
            });



            useFingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    try {

                        setMode(AuthMode.FINGERPRINT);

                        if(!fingerprintStarted && SdkUtils.isFingerprintSupported())
                        {
                            final boolean fingerprintKeyInvalidated = isFingerprintKeyInvalidated();
                            if ( fingerprintKeyInvalidated )
                            {
                                setMode(AuthMode.NEW_FINGERPRINT_ENROLLED);
                            }
                        }

                        updateLayoutForMode();

                    } catch (Exception e) {
                        DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                                getString(StringResources.branotia_try_again),dialogCallback, true, 1);
                    }
                }
            });

            btnForgotPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(getActivity() != null)
                    {
                        String message ="";

                        if( isNetBanking )
                        {
                            if( canChangeAccount ) {
                                message = getString(StringResources.branotia_forgot_message, paymentConfig.getIssuerName());
                            } else {
                                message = getString(StringResources.branotia_forgot_message_confirm, paymentConfig.getIssuerName());
                            }
                        } else {
                            message = getString(StringResources.branotia_forgot_message_credit_debit, SdkUtils.maskNumber(paymentConfig.getCardNumber()), paymentConfig.getIssuerName());
                        }


                        DialogUtils.showConfirmation(getActivity(), getString(StringResources.branotia_forgot_pin_title), message,
                                getString(StringResources.branotia_confirm), getString(StringResources.branotia_cancel), dialogCallback, true, false, 100);
                    }
                }
            });

            if ( SdkUtils.isFingerprintSupported() )
            {
                setupFingerprintHelper(fragmentView);
            }

            enterPinLabel = fragmentView.findViewById(IdResources.lblEnterPin);

            enterPinLabel.setText( getString(StringResources.branotia_lblEnterPin, payableAmount) );

            newFingerprintMessage = fragmentView.findViewById(IdResources.lblNewFingerprintMsg);

            newFingerprintMessage.setText( getString(StringResources.branotia_lblEnterPin, payableAmount) );

            enrollCheckBox = fragmentView.findViewById(IdResources.chkEnrollFingerPrint);

            final AppCompatTextView questionText = fragmentView.findViewById(IdResources.lblQuest);
            questionText.setText( getString(StringResources.branotia_lbl_ptr_bank, paymentConfig.getBank().getName()) );

            updateLayoutForMode();

            trackEvent("ENTRY");

        return fragmentView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_DEL)) {
            return PinUtils.handleDelete(pinFields, v);
        }
        return false;
    }

    @Override
    public void onPinKeyPressed(ProgressEvent<? extends View> pinEvent, int key){
       handlePinEvent( pinEvent,key );
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pinFields == null) return;
        if( SdkUtils.isFingerprintSupported()) {
            fingerprintHelper.stopListening();
        }

        SdkUtils.hideKeyboard(getActivity(), pinFields[0]);
        PinUtils.setListeners(false, pinWatchers, pinFields, this);
        pausedForFingerprint = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pinFields == null) return;
        if(fingerprintStarted)
        {
            resumeProgress();
        }

        PinUtils.setListeners(true, pinWatchers, pinFields, this);

        if(!flowClosing)
        {
            if (pausedForFingerprint && !fingerprintStarted && SdkUtils.isFingerprintSupported()) {

                try {

                    if(mode == AuthMode.FINGERPRINT )
                    {

                        final boolean fingerprintKeyInvalidated = isFingerprintKeyInvalidated();
                        if ( fingerprintKeyInvalidated )
                        {
                            setMode(AuthMode.NEW_FINGERPRINT_ENROLLED);
                            updateLayoutForMode();
                        }
                        else
                        {
                            showFingerprintPrompt( !migrationForRbi );
                        }
                    }
                } catch (Exception e) {
                    SdkUtils.logException(TAG, e);
                    DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                            getString(StringResources.branotia_try_again),dialogCallback, true, 1);
                }
            }
        }

        SdkUtils.hideKeyboard(getActivity(), pinFields[0]);
        pausedForFingerprint = false;
    }

    public final void assignCryptoObject(FingerprintManager.CryptoObject cryptoObject)
    {
        this.cryptoObject = cryptoObject;
    }

    public final void setMode(AuthMode mode)
    {
        this.mode = mode;
    }

    public final PinWatcher.PinListener pinListener= new  PinWatcher.PinListener()
    {
        @Override
        public void onPinEntered(int index, char c, boolean isLast)
        {
            pinChars[index - 1] = c;

            if ( c != '\u0000' )
            {
                if (SdkUtils.isPinComplete(pinChars))
                {
                   showProgress( getString( StringResources.branotia_progress_message_2 ) );
                    SdkUtils.hideKeyboard(getActivity(), pinFields[ 3 ] );
                    loaderManager.restartLoader(6, null, loaderCallbacks).forceLoad();
                }
                else if (isLast)
                {
                    DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                            "Please enter Password", null ,true, null);
                    PinUtils.clearPin(pinFields, 0);
                    pinFields[0].requestFocus();
                }
            }

        }
    };

    public final AuthLoader.LoaderFactory<AuthResult> dataLoaderFactory = new AuthLoader.LoaderFactory<AuthResult>()
    {
        @Override
        public AuthResult load(Context context, int loaderID, Bundle bundle)
        {
            switch (loaderID )
            {
                case 4: {

                    Log.i(TAG, "loadInBackground COMPLETE_PAY");

                    Signature signature = null;

                    boolean fingerPrintEnable = preferenceStore.getBoolean("branotia_use_fingerprint", false);

                    if( serverKeyReceived && serverPrivateKey != null && serverPrivateKey.length() > 0)
                    {
                        localPrivateKey = SdkUtils.mergeKeyFragments( serverPrivateKey, preferenceStore.getString("branotia_pk_local_fragment", "") );
                    }
                    else if(fingerPrintEnable && Build.VERSION.SDK_INT >= 23)
                    {
                        signature = cryptoObject.getSignature();
                    }

                    return FingerprintAuthenticator.completePayment(getActivity(), preferenceStore, sessionId, transactionId,
                            virtualPaymentAddress, jwtToken, payableAmount, paymentConfig, localPrivateKey, signature, preferenceStore.getString("branotia_mk_accesstoken_reg", ""), verifyMode, requestExtras, pinUid, newMode );
                }
                case 6:
                {
                    Log.i(TAG, "loadInBackground VERIFY_PIN");

                    JSONObject verifyPinRequest = RequestBuilder.buildVerifyPinRequest(getActivity(), preferenceStore, paymentConfig, transactionId, jwtToken, requestExtras, null, BiometricUtils.getBiometricInfo(getActivity(),preferenceStore));
                    try {
                        verifyPinRequest.put("customer_pin", "");
                    } catch (JSONException e) {
                        SdkUtils.logException(TAG, e);
                    }
                    return apiClient.verifyPin(sessionId, verifyPinRequest, pinChars, null, virtualPaymentAddress, merchantId);
                }

                case 10:
                {
                    Log.i(TAG, "loadInBackground GET_BALANCE");

                    JSONObject getBalanceRequest = RequestBuilder.buildBalanceRequest(getActivity(),preferenceStore,
                            paymentConfig.getAccountNumber(), String.valueOf(paymentConfig.getAmount()), paymentConfig.getCurrency(), canChangeAccount,
                            requestExtras, paymentConfig.getOrderInfo(), paymentConfig.getPaymentData(), paymentConfig.getSdkInfo());

                    return apiClient.getBalance(sessionId, getBalanceRequest, virtualPaymentAddress, merchantId);
                }

                case 7:
                {
                    Log.i(TAG, "loadInBackground FORGOT_PIN");

                    JSONObject data =RequestBuilder.buildForgotPinRequest(getActivity(), preferenceStore, transactionId, jwtToken, paymentConfig.getSdkInfo());
                    return apiClient.forgotPin(sessionId, data, virtualPaymentAddress, merchantId);
                }

                default:
                {
                    return null ;
                }
            }

        }
    };

    public final LoaderManager.LoaderCallbacks<AuthResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>()
    {
        @Override
        public Loader<AuthResult> onCreateLoader(int loaderId, Bundle args)
        {
            return new AuthLoader<>(getActivity(), loaderId, args, dataLoaderFactory );
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader , AuthResult data)
        {
            if ( flowClosing || getActivity() == null)
            {
                hideProgress();
                return;
            }

            int loaderID = loader.getId();
            loaderManager.destroyLoader(loaderID);
            int status = -1;
            int serverErrorCode = -1;


            if(data != null )
            {
                status = data.getStatus();
                ErrorInfo errorInfo = data.getErrorInfo();

                if(errorInfo != null)
                {
                    serverErrorCode = errorInfo.getCode();
                }
            }


            if(loaderID == 10)
            {
                Log.i(TAG, "in onLoadFinished() GET_BALANCE STATUS : " + status );

                Map map = null;

                if(status == 0)
                {
                    map = (Map) data.getData();
                }

                onBalanceReceived( map);
                return;
            }

            if(loaderID != 6)
            {
                hideProgress();
            }

            if(status == -1 || status == 5 || status == 4 || status == 2 || status == 3)
            {
                FingerprintAuthenticator.paymentInProgress = false;

                boolean migrationForRbi = preferenceStore.getBoolean("branotia_migration_for_rbi", false);

                if( !migrationForRbi )
                {
                    SdkUtils.clearCustomerData(preferenceStore);
                }

                hideProgress();
                DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                        getString(StringResources.branotia_try_again),dialogCallback, true, 1);
                return;
            }

            switch (loaderID)
            {
                case 4:
                {
                    Log.i(TAG, "in onLoadFinished() COMPLETE_PAY STATUS : " +status );
                    FingerprintAuthenticator.paymentInProgress = false;
                    pinUid = null;

                    if (status == 0)
                    {
                        if (enrollCheckBox.isChecked()) {
                            preferenceStore.putBoolean("branotia_use_fingerprint", true);
                        }

                        Map<String, String> map = (Map<String, String>) data.getData();
                        migrationForRbi = SdkUtils.isRbiMigrated(getActivity());
                        if( migrationForRbi && paymentConfig.getBank().getLevel() >= 3 )
                        {
                            SdkUtils.migrateCustomer(paymentConfig, preferenceStore);
                        }

                        onPaymentSuccess(map, TAG, localPrivateKey);
                        cryptoObject = null;
                        serverPrivateKey = null ;
                        localPrivateKey = null;
                        serverKeyReceived = false;
                    }
                    else if (status == 1)
                    {
                        int sdkErrorCode = data.getErrorCode() ;
                        if ( sdkErrorCode == 23 || sdkErrorCode == 22 )
                        {

                            if ( sdkErrorCode == 23 )
                                SdkUtils.clearCustomerData(preferenceStore);

                            DialogUtils.showAlert(getActivity(), getActivity().getString(StringResources.branotia_alert_title),
                                    getActivity().getString(StringResources.branotia_try_again), dialogCallback, true, 1);

                        } else {
                            handlePaymentError(serverErrorCode);
                        }
                    }
                    break;
                }

                case 6:
                {
                    SdkUtils.hideKeyboard(getActivity(), pinFields[3]);
                    PinUtils.clearPin(pinFields, 0);
                    pinFields[0].requestFocus();
                    Arrays.fill(pinChars, '\u0000');

                    Log.i(TAG, "in onLoadFinished() STATUS : " + status);

                    if (status == 0)
                    {
                        serverKeyReceived = true;
                        Map<String, String> map = (Map) data.getData();

                        if(map != null)
                        {
                            serverPrivateKey = map.get("private_key_server_fragment");

                            if( serverPrivateKey == null || serverPrivateKey.length() == 0 )
                            {
                                boolean pinMigrationForRbi = preferenceStore.getBoolean("branotia_migration_for_rbi_pin", false);

                                if( !pinMigrationForRbi )
                                {
                                    String encryptionKey = map.get("encryption_key");
                                    try {
                                        localPrivateKey = SdkUtils.decryptPrivateKey(preferenceStore, "branotia_private_key", encryptionKey);
                                    } catch (SdkException e) {
                                        SdkUtils.logException(TAG, e);
                                        SdkUtils.failPayment(getActivity(), preferenceStore, transactionId, paymentConfig, null, isNetBanking,
                                                canChangeAccount, false, "FAILED", "SDK", 6504, getString(StringResources.branotia_payment_failed));
                                        return;
                                    }


                                    SdkUtils.savePinPrivateKey(preferenceStore, localPrivateKey, paymentConfig );

                                    pinUpdated = true;
                                }
                                else
                                {
                                    ErrorDetails errorDetails = SdkUtils.createErrorDetails(isNetBanking, canChangeAccount,
                                            ErrorCode.CUSTOMER_DEACTIVATED, getString(StringResources.branotia_err_2511_01) );

                                    SdkUtils.failPayment(getActivity(), preferenceStore, transactionId,
                                            paymentConfig, errorDetails, isNetBanking, canChangeAccount, false,
                                    "FAILED", "SERVER", 6505, getString(StringResources.branotia_payment_failed));
                                }

                            }

                            if (map.get("pin_uid") != null) {
                                pinUid = map.get("pin_uid");
                            }
                        }


                        if ( SdkUtils.isFingerprintSupported() && enrollCheckBox != null && enrollCheckBox.isChecked())
                        {
                            try
                            {
                                final Signature signature = BiometricUtils.createSignature("mk_biometric_key", paymentConfig);
                                cryptoObject = new FingerprintManager.CryptoObject(signature);
                                new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {

                                        if (1 == message.what) {
                                            hideProgress();
                                            if (getActivity() != null) {
                                                FingerprintDialogFragment verificationFragment = new FingerprintDialogFragment();
                                                verificationFragment.setCryptoObject(cryptoObject);
                                                verificationFragment.setListener(AuthenticationFragment.this);
                                                verificationFragment.show(getActivity().getSupportFragmentManager(), "authentication_fp_verification_fragment");
                                            }
                                        }
                                        return true;
                                    }
                                }).sendEmptyMessage(1);
                            }
                            catch (Exception e)
                            {
                                hideProgress();
                                DialogUtils.showAlert(getActivity(), getString(StringResources.branotia_alert_title),
                                        getString(StringResources.branotia_try_again),dialogCallback, true, 1);
                                return;
                            }
                        }
                        else
                        {
                            verifyMode = "P";
                            newMode = "P";

                            if ( pinOnlyMode )
                            {
                                preferenceStore.remove("branotia_use_fingerprint");
                            }

                            startPayment();
                        }
                    }
                    else if (status == 1)
                    {
                        hideProgress();

                        if ( serverErrorCode != -1 )
                        {
                            if(getActivity() != null )
                            {
                                handleVerifyPinError(serverErrorCode, isNetBanking);
                            }

                        }
                    }
                    break;
                }

                case 7: {
                    Log.i(TAG, "in onLoadFinished() FORGOT_PIN STATUS : " +status );
                    if (status == 0)
                    {
                        ErrorDetails errorDetails = SdkUtils.createErrorDetails(isNetBanking, canChangeAccount,
                                ErrorCode.FORGOT_PIN, getString(StringResources.branotia_forgot_pin_reason) );
                        SdkUtils.cancelPayment(getActivity(), preferenceStore, transactionId, paymentConfig,
                                errorDetails, true, paymentCallback, "CANCELLED", "SDK", 5501, errorDetails.getMessage());
                    }
                    else if (status == 1)
                    {
                        handleForgotPinError(serverErrorCode, isNetBanking);
                    }
                    break;
                }

                default:
                {
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader)
        {
        }
    };
}
