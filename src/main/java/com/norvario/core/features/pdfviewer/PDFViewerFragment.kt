/*
 * Fetches the PDF named by the "link" argument on a worker thread, then loads its bytes into the
 * bound pdfView back on the UI thread. Any failure shows a snackbar whose Retry reruns the whole
 * download and whose other action pops this fragment. The binding is nulled in onDestroyView, so a
 * download that finishes after the view is gone is dropped.
 */
package com.norvario.core.features.pdfviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.databinding.PdfViewerBinding
import com.norvario.core.utility.OCVSnackbarPackage
import com.norvario.core.utility.OCVArgs
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads the PDF "link" and shows its pages, with "page / pages" of the page in view. */
class PDFViewerFragment : OCVFragment() {

    /**
     * Nullable because the worker thread can finish after the view has been destroyed.
     */
    private var binding: PdfViewerBinding? = null

    override fun setLayoutID() {}

    /**
     * The layout is inflated here directly, which is why setLayoutID sets nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PdfViewerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewInflated() {
        mAct.startLoading()
        val link = arguments["link"] as String
        val thread = Thread {
            // An exception from the call and a non-success status both give null bytes, which the
            // UI step treats as a failure. The use block closes the response either way.
            val bytes = try {
                OkHttpClient().newCall(Request.Builder().url(APICoordinator.route(link)).build()).execute()
                    .use { if (it.isSuccessful) it.body!!.bytes() else null }
            } catch (e: Exception) {
                null
            }
            mAct.runOnUiThread {
                mAct.stopLoading()
                // If the view was destroyed in the meantime, the result is dropped.
                val b = binding ?: return@runOnUiThread
                if (bytes == null) {
                    mAct.displaySnackbar("There was an error loading the document. Would you like to retry?",
                        OCVSnackbarPackage("Retry", { onViewInflated() }, { mAct.fragmentCoordinator.popBackStack(this) }))
                    return@runOnUiThread
                }
                // Page indices start at zero, so the first of 12 pages shows "1 / 12".
                b.pdfView.fromBytes(bytes).onPageChange { page, pageCount -> b.pdfPage.text = "${page + 1} / $pageCount" }.load()
            }
        }
        thread.start()
        mAct.networkCoordinator.addThread(thread)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = PDFViewerFragment()
            frag.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            frag.setArguments(bundle)
            return frag
        }
    }
}
