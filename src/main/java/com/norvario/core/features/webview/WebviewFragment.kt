/*
 * Loads the "link" arg, passed through APICoordinator.route, into a WebView with JavaScript on. A
 * plain WebViewClient keeps navigation inside the view rather than handing links to a browser.
 * newInstance stores the args in the bundle under "args".
 */
package com.norvario.core.features.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.utility.OCVArgs

/** Shows the web page "link" under the toolbar title "title"; links open in the same view. */
class WebviewFragment : OCVFragment() {

    override fun setLayoutID() {
        layoutID = R.layout.webview_frag
    }

    override fun onViewInflated() {
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        // The "link" arg must be a String, or the cast throws.
        webView.loadUrl(APICoordinator.route(arguments["link"] as String))
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = WebviewFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
