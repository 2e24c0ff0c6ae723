/*
 * Screen where the user types the phone verification code and submits it. onCreate restores the
 * verification id and phone number from arguments or activity preferences, onCreateView wires the
 * code field and buttons, and onStart registers the fragment as AuthService's phone verification
 * handler and starts the resend countdown. Submitting goes through verifyCode, which hands a
 * credential to a background CodeVerificationTask. Results of a resend arrive in
 * receivedPhoneVerificationResult, which either clears saved data, adopts a new verification id
 * and restarts the countdown, or shows an error. timerStartDate is the shared anchor for the
 * 60-second resend window.
 */
package com.raltario.Salam.Fragments.Auth

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.navigation.Navigation.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.PhoneVerificationHandler
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.raltario.Salam.Activities.LaunchActivity
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.R
import com.raltario.Salam.UI.CodeEntryEditText
import com.raltario.Salam.Utils.ErrorMessageMapper
import com.raltario.Salam.ViewIds
import org.jetbrains.anko.doAsync
import java.util.Date

class CodeEntryFragment : SlideUpFragment(), ItemSelectionListener, PhoneVerificationHandler {
    /**
     * Used with the typed code to build the credential; when it is null, verifyCode sends the user
     * back to the login screen instead.
     */
    private var verificationId: String? = null
    private var phoneNumber: String? = null
    /**
     * Start of the 60-second resend window; set in onCreate and reset whenever a new verification
     * id arrives.
     */
    lateinit var timerStartDate: Date
    private var resendTimer: CountDownTimer? = null
    private val requestCode = 2343

    override fun onResume() {
        super.onResume()
        view!!.findViewById<CodeEntryEditText>(ViewIds.codeEntryField).requestFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view!!.findViewById<CodeEntryEditText>(ViewIds.codeEntryField), InputMethodManager.SHOW_IMPLICIT)
        // Resize rather than pan, so the layout shrinks to fit above the keyboard that was just
        // shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_code_entry, container, false)
        initCodeField(view)
        val btn = view.findViewById<Button>(ViewIds.continueButton)
        btn.isEnabled = false
        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(CodeEntryCancelListener(this))
        view.findViewById<Button>(ViewIds.continueButton).setOnClickListener(CodeSubmitListener(this))
        view.findViewById<Button>(ViewIds.resendCodeButton).setOnClickListener(ResendCodeClickListener(this, view))
        return view
    }

    override fun onStart() {
        super.onStart()
        // Registering here routes later AuthService results to receivedPhoneVerificationResult.
        AuthService.phoneVerificationHandler = this
        startResendTimer()
    }

    /**
     * Puts six dashes in the field with the cursor at the start, then attaches the watcher and
     * focus listener; attaching them after setText keeps the placeholder text from reaching the
     * watcher.
     */
    fun initCodeField(view: View?) {
        (view?.findViewById<EditText>(ViewIds.codeEntryField))?.setText("------")
        (view?.findViewById<CodeEntryEditText>(ViewIds.codeEntryField))?.setSelection(0)
        (view?.findViewById<EditText>(ViewIds.codeEntryField))?.addTextChangedListener(CodeEntryTextWatcher(this))
        (view?.findViewById<EditText>(ViewIds.codeEntryField))?.onFocusChangeListener = CodeEntryFocusListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timerStartDate = Date()
        // Arguments win; if they are absent, the values saved in the activity's private
        // preferences under the same keys are used, so the screen can be rebuilt without
        // arguments.
        verificationId = arguments?.getString("verificationID") ?: activity?.getPreferences(Context.MODE_PRIVATE)?.getString("verificationID", null)
        phoneNumber = arguments?.getString("phoneNumber") ?: activity?.getPreferences(Context.MODE_PRIVATE)?.getString("phoneNumber", null)
    }

    override fun onItemReselected(position: Int) {
        findNavController(view ?: return)?.navigateUp()
    }

    /**
     * Passes the field's unspacedText to verifyCode, which turns the continue button off again
     * while the code is checked.
     */
    fun submitCode() {
        view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = true
        verifyCode(view!!.findViewById<CodeEntryEditText>(ViewIds.codeEntryField).unspacedText.toString())
    }

    fun disableContinueButton() {
        view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = false
    }

    /**
     * Three outcomes, checked in order. A credential means sign-in finished, so saved data is
     * cleared. A verification id alone replaces the old id, is saved with a null phone number, and
     * restarts the 60-second window from now. Anything else is treated as an error: the spinner
     * hides, resend is re-enabled and a dialog shows the mapped message.
     */
    override fun receivedPhoneVerificationResult(credential: PhoneAuthCredential?, verificationId: String?, error: Error?) {
        if (credential != null) {
            (activity as? LaunchActivity)?.clearVerificationData()
        } else if (verificationId != null) {
            view?.findViewById<ProgressBar>(ViewIds.codeEntryProgressBar)?.visibility = View.GONE
            this.verificationId = verificationId
            (activity as? LaunchActivity)?.saveVerificationData(verificationId, null)
            timerStartDate = Date()
            startResendTimer()
        } else {
            view?.findViewById<ProgressBar>(ViewIds.codeEntryProgressBar)?.visibility = View.GONE
            view?.findViewById<Button>(ViewIds.resendCodeButton)?.isEnabled = true
            Log.d("DropletDebug", "Error logging in with phone: " + error?.message)
            AlertDialogFragment.newInstance("Error", ErrorMessageMapper.getErrorMessage(error?.cause), "Close", null, null).show(parentFragmentManager, "AlertDialogFragment")
        }
    }

    fun getPhoneNumber(): String? {
        return phoneNumber
    }

    fun startResendTimer() {
        // A countdown still running from an earlier start is replaced, not left ticking beside it.
        resendTimer?.cancel()
        // The resend button becomes available 60 seconds after timerStartDate
        val resendTimerWaitTimeMillis = timerStartDate.time + 60000 - Date().time
        // Example: a start 45 s ago gives 60000 − 45000 = 15000 ms left, so a timer runs for 15000
        // ms; at 60 s or more the result is zero or negative, and the button is labelled and
        // enabled at once.
        if (resendTimerWaitTimeMillis <= 0) {
            view?.findViewById<Button>(ViewIds.resendCodeButton)?.text = String.format(getString(R.string.LOGIN_CODE_ENTRY_RESEND_BUTTON))
            view?.findViewById<Button>(ViewIds.resendCodeButton)?.isEnabled = true
            return
        }
        // The started timer is kept so the next call can cancel it.
        resendTimer = ResendCodeTimer(this, resendTimerWaitTimeMillis, resendTimerWaitTimeMillis, 200).start()
    }

    fun verifyCode(code: String) {
        view?.findViewById<Button>(ViewIds.continueButton)?.isEnabled = false
        view?.findViewById<Button>(ViewIds.continueButton)?.isSelected = true
        view?.findViewById<ProgressBar>(ViewIds.codeEntryProgressBar)?.visibility = View.VISIBLE
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.findViewById<CodeEntryEditText>(ViewIds.codeEntryField).windowToken, 0)
        // With an id, the typed code becomes a credential, CodeVerificationTask checks it off the
        // main thread, and the method returns. Without an id, saved data is cleared and the stack
        // pops back to loginFragment.
        if (verificationId != null) {
            val credential = PhoneAuthProvider.getCredential(verificationId!!, code)
            val task = doAsync(task = CodeVerificationTask(credential, this@CodeEntryFragment, code))
            if (task != null) return
        }

        (activity as? LaunchActivity)?.clearVerificationData()
        // With inclusive false, loginFragment stays as the top destination; nothing happens if the
        // view is gone.
        findNavController(view ?: return)?.popBackStack(R.id.loginFragment, false)
    }
}
