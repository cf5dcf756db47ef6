/*
 * Shows a login screen built from the manifest's login section and checks what the user enters by
 * one of several routes, chosen by the manifest's auth type. The routes are a PIN check POST, an
 * Amplify Auth sign-in, and a manifest API key lookup. That key can be typed, scanned from a QR
 * code or picked from a dropdown. setupViews runs once the layout is inflated; it wires every
 * control and stores the button label and progress bar that loginSuccess and loginFailure later
 * toggle. Each route reports through loginSuccess, which calls the onSuccess delegate given to
 * newInstance, or through loginFailure, which re-enables the button. The cognito flag, set on each
 * tap, decides whether either outcome records an analytics event.
 */
package com.norvario.core.features.app_pin_protection

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.amplifyframework.analytics.AnalyticsEvent
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.Consumer
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.DropdownObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs

import de.klimek.scanner.ScannerView

class PinProtectionFragment : OCVFragment() {
    /**
     * Read from the "pinID" fragment argument in setupViews, or empty when absent; it is joined to
     * the password in the PIN check request body.
     */
    private var pinID: String = ""
    /**
     * Set on every login tap: true for the "manifestAPI" and "manifestAPIQR" auth types, which
     * both send a typed username_password key.
     */
    private var manifestAPI: Boolean = false
    /**
     * Set once in setupViews and read again on each tap to pick the dropdown route.
     */
    private var manifestDropdown: Boolean = false
    /**
     * Assigned in setupViews; loginFailure changes the visibility of this label and of buttonLoad,
     * so it must not run before setupViews.
     */
    private lateinit var buttonText: TextView
    private lateinit var buttonLoad: ProgressBar
    /**
     * Stays false until the first login tap, so no analytics event can be recorded before a login
     * attempt.
     */
    private var cognito = false
    lateinit var myFragment: BaseFragment


    @JvmField var successText = "Sign in successful."
    @JvmField var failureText = "Sign in unsuccessful, please check your credentials."

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, mAct: CoordinatorActivity, onSuccess: Delegate): BaseFragment {
            val f = PinProtectionFragment()
            f.setCoordinatorAct(mAct)
            val b = Bundle()
            b.putSerializable("args", args)
            f.setArguments(b)
            f.usesToolbar = false
            f.onSuccess = onSuccess
            f.myFragment = f
            return f
        }
    }

    /**
     * Called once by loginSuccess after the success toast and any analytics event.
     */
    lateinit var onSuccess: Delegate

    /**
     * setupViews looks views up by id, so it can only run after the base class has inflated the
     * layout.
     */
    override fun onViewInflated() {
        setupViews()
    }

    /**
     * Blank or null usernames fail before any request is made. The password itself is not checked
     * locally; the server's reply decides.
     */
    private fun controlPanelSignIn(username: String?, password: String) {
        if (username == null || username == "") {
            loginFailure(failureText, username, false)
            return
        }

        // The body is password, a slash, then pinID; for example password "4821" with pinID "ab12"
        // sends "4821/ab12". Any reply containing "PIN verified" counts as success and caches the
        // password under login/pin. A transport error passes error=true, which skips analytics and
        // push deregistration.
        mAct.apiCoordinator.POST("https://api.pin-check.example/apps/pin/check/", "$password/$pinID", object: ReturnDelegate<String> {
                    override fun receive(result: String) {
                        if (result.contains("PIN verified")) {
                            //Successful Login
                            mAct.transactionCoordinator.cache("login", "pin", password)
                            loginSuccess(successText, username)
                        } else {
                            loginFailure(failureText, username, false)
                        }
                    }

                    override fun error(error: String) {
                        loginFailure(failureText, username, true)
                    }
                })
    }

    /**
     * Amplify.Auth.signIn answers through two callbacks. A result whose isSignInComplete is false
     * (a further sign-in step is pending) is treated as a plain failure. The try only catches what
     * signIn throws synchronously while starting; those cases show a setup message and count as an
     * error.
     */
    private fun authenticateSignIn(username: String, password: String) {
        try {
            Log.i("Amplify.Auth", "Authenticate Sign IN Called")
            Amplify.Auth.signIn(username, password,
                    Consumer { result ->
                        Log.i("Amplify.Auth", if (result.isSignInComplete) "Sign in succeeded" else "Sign in not complete")
                        Log.i("Amplify.Auth", result.toString())
                        if (result.isSignInComplete) {
                            loginSuccess(successText, username)
                        } else {
                            // Amplify answers on a background thread, and this touches views
                            mAct.runOnUiThread { loginFailure(failureText, username, false) }
                        }
                    },
                    Consumer { error ->
                        Log.e("Amplify.Auth", "Sign in Error: $error")
                        mAct.runOnUiThread { loginFailure(failureText, username, true) }
                    }
            )
        } catch (e: Exception) {
            loginFailure("There was an issue setting up authentication, please try again later.", username, true)

            val message = e.message
            Log.e("Amplify.Auth", message!!)
        }

    }

    /**
     * The key is username, "_", then password; for example "harbor" and "7731" give "harbor_7731".
     * When the parser accepts it, the key is cached and the new manifest's colors are applied
     * before success is reported.
     */
    private fun manifestAPISignIn(username: String, password: String) {
        val p = (mAct as ManifestActivity).parser
        p.parseManifestAPILogin(username + "_" + password, object : ReturnDelegate<String> {
            override fun receive(r: String) {
                mAct.runOnUiThread {
                    mAct.transactionCoordinator.cache("login", "manifestAPIKey", username + "_" + password)
                    // The app color is set and the primary hex saved to the "primary" preference
                    // before setTheme, so the re-applied theme picks them up. Color.parseColor
                    // throws on an unparseable hex, so the manifest must supply a valid one.
                    mAct.setAppColor(Color.parseColor(p.appManifest!!.primaryHex))
                    mAct.preferences.edit().putString("primary", p.appManifest!!.primaryHex).apply()
                    mAct.setTheme()
                    // The status bar is recolored only when the manifest gives a non-empty status
                    // bar hex; otherwise it keeps its current color.
                    if (!mAct.isNullOrEmpty(p.appManifest!!.iOSStatusBarBackgroundHex)) {
                        mAct.setStatusBarColor(Color.parseColor(p.appManifest!!.iOSStatusBarBackgroundHex))
                    }
                    loginSuccess(successText, username)
                }
            }

            // A rejected key passes error=false, so it counts as a failed login and push channels
            // are deregistered.
            override fun error(msg: String) {
                //Failed, uh oh.
                loginFailure(failureText, username, false)
            }
        })
    }

    /**
     * Same steps as manifestAPISignIn, but the key is the dropdown item's key, used unchanged.
     * Success reports that key as the username; failure reports "User".
     */
    private fun manifestAPIDropDown(key: String) {
        val p = (mAct as ManifestActivity).parser
        p.parseManifestAPILogin(key, object : ReturnDelegate<String> {
            override fun receive(r: String) {
                mAct.runOnUiThread {
                    //Authenticate User
                    mAct.transactionCoordinator.cache("login", "manifestAPIKey", key)
                    mAct.setAppColor(Color.parseColor(p.appManifest!!.primaryHex))
                    mAct.preferences.edit().putString("primary", p.appManifest!!.primaryHex).apply()
                    mAct.setTheme()
                    if (!mAct.isNullOrEmpty(p.appManifest!!.iOSStatusBarBackgroundHex)) {
                        mAct.setStatusBarColor(Color.parseColor(p.appManifest!!.iOSStatusBarBackgroundHex))
                    }
                    loginSuccess(successText, key)
                }
            }

            override fun error(msg: String) {
                loginFailure(failureText, "User", false)
            }
        })
    }


    /**
     * When the attempt was made with auth type "cognito", records a "LoginSuccessful" event
     * carrying the username, or "No User ID Provided" when it is null. It then hands control to
     * onSuccess.
     */
    internal fun loginSuccess(message: String, username: String?) {
        mAct.displayToast(message)
        if (cognito) {
            val myUsername = username ?: "No User ID Provided"
            val event = AnalyticsEvent.builder()
                    .name("LoginSuccessful")
                    .addProperty("username", myUsername)
                    .build()
            Amplify.Analytics.recordEvent(event)
        }
        onSuccess.execute()
    }

    /**
     * Puts the button label back and hides the spinner so the user can try again. error=true marks
     * an attempt that never got an answer (network failure or setup exception): it only shows the
     * toast. error=false marks rejected credentials, which also log a "LoginFailure" event for
     * cognito and deregister all push channels.
     */
    internal fun loginFailure(message: String, username: String?, error: Boolean) {
        mAct.displayToast(message)
        buttonText.visibility = View.VISIBLE
        buttonLoad.visibility = View.INVISIBLE
        if (!error) {
            if (cognito) {
                val myUsername = username ?: "No User ID Provided"
                val event = AnalyticsEvent.builder()
                        .name("LoginFailure")
                        .addProperty("username", myUsername)
                        .build()
                Amplify.Analytics.recordEvent(event)
            }
            //Deregister Channels if necessary
            try {
                // Exceptions from deregistration are printed and swallowed, so they do not escape
                // the failure handler.
                Push3Handler.deregisterAllChannels(mAct)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * With adjust-pan, the soft keyboard pans the window instead of resizing the layout, keeping
     * the focused field in view.
     */
    override fun onResume() {
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onResume()
    }

    /**
     * Binds every view, applies the manifest's login settings and attaches the login click
     * handler. It needs a ManifestActivity, since mAct is cast to one.
     */
    private fun setupViews() {
        val loginText = findViewById(R.id.login_text) as TextView
        val usernameEdit = findViewById(R.id.edit_username) as EditText
        val passwordEdit = findViewById(R.id.edit_password) as EditText
        val dropdownEdit = findViewById(R.id.authtype_dropdown) as Spinner
        val buttonLoginColor = findViewById(R.id.button_login_color) as ConstraintLayout
        val pinLogo = findViewById(R.id.pin_logo) as ImageView
        val buttonLoginCard = findViewById(R.id.button_login_card) as CardView
        this.buttonText = buttonLoginCard.findViewById<TextView>(R.id.button_login_text)
        this.buttonLoad = buttonLoginCard.findViewById<ProgressBar>(R.id.button_login_spinner)
        val m = (mAct as ManifestActivity).getManifest()

        // Read before the early return below, so pinID is set even when no login is configured.
        this.pinID = arguments.get("pinID") as String? ?: ""

        // Without a login section nothing else is configured: no logo, colors or placeholders are
        // applied and the login button gets no click handler.
        if (m.login == null) {
            //No login page configured, we're OK!
            return
        }
        val login = m.login
        val authType = login.authType

        // Falls back to the bundled splashImage drawable when the manifest gives no logo URL or an
        // empty one.
        if (login.logoUrl == null || login.logoUrl == "") {
            Glide.with(mAct).load(resources.getDrawable(R.drawable.splashImage)).into(pinLogo)
        } else {
            Glide.with(mAct).load(login.logoUrl).into(pinLogo)
        }

        loginText.setBackgroundColor(Color.parseColor(m.primaryHex))
        buttonLoginColor.setBackgroundColor(Color.parseColor(m.primaryHex))
        // Placeholders replace the layout's hints only when non-empty, so the layout defaults stay
        // otherwise.
        if (login.usernamePlaceholder != null && login.usernamePlaceholder != "") {
            usernameEdit.setHint(login.usernamePlaceholder)
        }
        if (login.passwordPlaceholder != null && login.passwordPlaceholder != "") {
            passwordEdit.setHint(login.passwordPlaceholder)
        }

        // The register button becomes visible only when it has a non-empty action, even if its
        // text was set. The feature is looked up by that action name at tap time, not here.
        if (login.registerButton != null) {
            val registerButton = findViewById(R.id.button_register_card) as CardView
            if (login.registerButton.buttonText != null && login.registerButton.buttonText != "") {
                val registerText = registerButton.findViewById<TextView>(R.id.button_register_text)
                registerText.text = login.registerButton.buttonText
            }
            if (login.registerButton.action != null && login.registerButton.action != "") {
                registerButton.setOnClickListener {
                    val registerAction = m.features.get(login.registerButton.action)
                    ManifestActionRunner.getInstance(mAct).runFeature(m, registerAction!!)
                }
                registerButton.visibility = View.VISIBLE
            }
        }

        // Same rules as the register button: the text override is optional, and visibility depends
        // on a non-empty action.
        if (login.forgotPasswordButton != null) {
            val forgotPasswordButton = findViewById(R.id.forgot_password) as TextView
            if (login.forgotPasswordButton.buttonText != null && login.forgotPasswordButton.buttonText != "") {
                forgotPasswordButton.text = login.forgotPasswordButton.buttonText
            }
            if (login.forgotPasswordButton.action != null && login.forgotPasswordButton.action != "") {
                forgotPasswordButton.setOnClickListener {
                    val forgotPasswordAction = m.features.get(login.forgotPasswordButton.action)
                    ManifestActionRunner.getInstance(mAct).runFeature(m, forgotPasswordAction!!)
                }
                forgotPasswordButton.visibility = View.VISIBLE
            }
        }

        // The footer image is shown only for a non-empty image URL. Its tap action is optional,
        // and a name with no matching feature is ignored through the let. Each listed footer
        // action becomes a button through buildFooterButton.
        if (login.footer != null) {
            if (!mAct.isNullOrEmpty(login.footer.footerImage)) {
                val footerImage = findViewById(R.id.footer_image) as ImageView
                footerImage.visibility = View.VISIBLE
                Glide.with(mAct).load(login.footer.footerImage).into(footerImage)
                if (!mAct.isNullOrEmpty(login.footer.footerImageAction)) {
                    footerImage.setOnClickListener {
                        val footerImageAction = m.features.get(login.footer.footerImageAction)
                        footerImageAction?.let { it1 -> ManifestActionRunner.getInstance(mAct).runFeature(m, it1) }
                    }
                }
            }
            if (login.footer.buttons != null) {
                for (action in login.footer.buttons) {
                    buildFooterButton(action)
                }
            }
        }

        // QR mode adds a scan button. The decoded text is used directly as the manifest API key,
        // with the same caching and coloring steps as manifestAPISignIn, but with an empty
        // username.
        if (authType == "manifestAPIQR") {
            val qrCodeButton = findViewById(R.id.qr_button) as ImageView
            qrCodeButton.visibility = View.VISIBLE
            qrCodeButton.setOnClickListener(View.OnClickListener {
                // Scanning starts only when the permission coordinator reports the permission
                // granted; otherwise a toast asks the user to enable the camera.
                if (mAct.permissionCoordinator.requestPermissionWithForce(37)) {
                    val qrScanDialog = Dialog(mAct, R.style.OCVAlertDialog)
                    val scannerView = scannerView()
                    scannerView.findViewById<View>(R.id.qr_scanner_dismiss).setOnClickListener(View.OnClickListener {
                        qrScanDialog.dismiss()
                    })
                    // The scanner card takes the app color, and the header takes the activity's
                    // contrast color, so the text stays readable on it.
                    scannerView.findViewById<CardView>(R.id.qr_scanner_container).setCardBackgroundColor(mAct.getAppColor())
                    scannerView.findViewById<TextView>(R.id.qr_scanner_header).setTextColor(Color.parseColor(mAct.getContrastColorHex()))
                    val cameraSource = scannerView.findViewById<ScannerView>(R.id.qr_scanner_camera)
                    qrScanDialog.setContentView(scannerView)
                    qrScanDialog.show()
                    // The decode callback is set before startScanning, so the first decoded code
                    // is handled. The dialog closes on that decode, before the login request is
                    // sent.
                    cameraSource
                            .setOnDecodedCallback { s ->
                                mAct.displayToast("Scan Successful, Logging In")
                                qrScanDialog.dismiss()
                                //Attempt to Login
                                val p = (mAct as ManifestActivity).parser
                                p.parseManifestAPILogin(s, object : ReturnDelegate<String> {
                                    override fun receive(r: String) {
                                        mAct.runOnUiThread {
                                            mAct.transactionCoordinator.cache("login", "manifestAPIKey", s)
                                            mAct.setAppColor(Color.parseColor(p.appManifest!!.primaryHex))
                                            mAct.preferences.edit().putString("primary", p.appManifest!!.primaryHex).apply()
                                            mAct.setTheme()
                                            if (!mAct.isNullOrEmpty(p.appManifest!!.iOSStatusBarBackgroundHex)) {
                                                mAct.setStatusBarColor(Color.parseColor(p.appManifest!!.iOSStatusBarBackgroundHex))
                                            }
                                            loginSuccess(successText, "")
                                        }
                                    }

                                    override fun error(msg: String) {
                                        //Failed, uh oh.
                                        loginFailure(failureText, "", false)
                                    }
                                })
                            }
                    cameraSource.startScanning()
                } else {
                    mAct.displayToast("Please enable Camera permission to scan codes.")
                }
            })
        }

        // Dropdown mode hides the username and password fields and shows the spinner. The login
        // card is re-anchored below it: the current constraints are cloned, the top is connected
        // to the dropdown's bottom, and the set is applied back.
        manifestDropdown = authType == "manifestAPIDropdown"
        var selectedKey: String? = null
        if (manifestDropdown) {
            //Add Dropdown Object
            val result = login.getDropdownItems()
            // The first item's key is preset, so tapping login without touching the spinner uses
            // the first entry.
            if (result != null) {
                val first = result.get(0)
                selectedKey = first?.key
            }
            usernameEdit.visibility = View.GONE
            passwordEdit.visibility = View.GONE
            dropdownEdit.visibility = View.VISIBLE
            val pinLayout = findViewById(R.id.pin_protection_constraint) as ConstraintLayout
            val constraintSet = ConstraintSet()
            constraintSet.clone(pinLayout)
            constraintSet.connect(R.id.button_login_card, ConstraintSet.TOP, R.id.authtype_dropdown, ConstraintSet.BOTTOM)
            constraintSet.applyTo(pinLayout)
            // Both the closed spinner and its open list inflate a fresh dropdown_spinner_item per
            // position, showing that item's title; convertView is not reused.
            val arrayAdapter = object : ArrayAdapter<DropdownObject>(mAct, R.layout.dropdown_spinner_item, result) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    return getCustomView(position, parent)
                }

                private fun getCustomView(position: Int, parent: ViewGroup): View {
                    //Setup views
                    val convertView = LayoutInflater.from(mAct).inflate(R.layout.dropdown_spinner_item, parent, false)

                    //Set Title
                    val titleView = convertView.findViewById<TextView>(R.id.dropdown_spinner_text)
                    if (titleView != null) {
                        titleView.text = result.get(position).title
                    }

                    return convertView
                }

                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    return getCustomView(position, parent)
                }
            }
            dropdownEdit.setAdapter(arrayAdapter)
            dropdownEdit.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                // selectedKey is a local var captured by the login click lambda, so each selection
                // changes the key the next tap sends.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    dropdownEdit.setSelection(position)
                    selectedKey = result.get(position).key
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        }

        // Hides the keyboard and swaps the label for the spinner, then reads the fields. The
        // username is trimmed; the password is sent exactly as typed.
        buttonLoginCard.setOnClickListener {
            mAct.hideKeyboard()
            this.buttonText.visibility = View.INVISIBLE
            this.buttonLoad.visibility = View.VISIBLE
            val password = passwordEdit.text.toString()
            val username = usernameEdit.text.trim().toString()
            cognito = authType == "cognito"
            manifestAPI = authType == "manifestAPI" || authType == "manifestAPIQR"


            // Route by auth type: "cognito" enables Amplify analytics before signing in.
            // "manifestAPI" and "manifestAPIQR" send the typed key. Dropdown mode sends the
            // selected key. Any other value, including null, falls through to the PIN check.
            if (cognito) {
                Amplify.Analytics.enable()
                authenticateSignIn(username, password)
            } else if (manifestAPI) {
                manifestAPISignIn(username, password)
            } else if (manifestDropdown) {
                manifestAPIDropDown(selectedKey!!)
            } else {
                controlPanelSignIn(username, password)
            }
        }
    }

    /**
     * Adds one footer button per named feature; names with no matching feature add nothing.
     */
    private fun buildFooterButton(buttonAction: String) {
        val m = (mAct as ManifestActivity).getManifest()
        val action = m.features.get(buttonAction)
                ?: // No feature with this name, so no button is added.
                return

        val footerButtons = findViewById(R.id.footer_buttons) as LinearLayout
        val button = Button(mAct)
        button.setBackgroundResource(R.drawable.rounded_white)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins are 8dp left and right and 6dp top and bottom, converted to pixels through
        // getDP.
        params.setMargins(mAct.getDP(8), mAct.getDP(6), mAct.getDP(8), mAct.getDP(6))
        button.layoutParams = params
        button.text = action.title

        //Set Background Color
        val backgroundDrawable = button.getBackground()
        // The action's own backgroundHex wins; otherwise the manifest primary is used. For
        // example, a null backgroundHex with primary "#2A6FDB" tints the button that color.
        val backgroundColor = action.backgroundHex ?: m.primaryHex
        val bgColor = Color.parseColor(backgroundColor)

        // SRC_ATOP tints only the opaque pixels of the rounded_white drawable, so the rounded
        // shape keeps its outline in the new color.
        backgroundDrawable.setColorFilter(PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP))

        //Set Text Color
        val textColor = if (mAct.isLightColor(bgColor)) "#000000" else "#ffffff"
        button.setTextColor(Color.parseColor(textColor))
        button.setOnClickListener(View.OnClickListener {
            ManifestActionRunner.getInstance(mAct).runFeature(m, action)
        })
        footerButtons.addView(button)
    }

    /**
     * Inflated fresh with no parent on each scan tap, so every dialog gets its own scanner view.
     */
    private fun scannerView(): View {

        return LayoutInflater.from(mAct).inflate(R.layout.qr_code_scanner_no_code, null, false)
    }

    /**
     * The base class inflates the layout named by layoutID; onViewInflated then triggers
     * setupViews.
     */
    override fun setLayoutID() {
        layoutID = R.layout.whole_app_pin_protection
    }

    override fun onClick(v: View) {

    }
}
