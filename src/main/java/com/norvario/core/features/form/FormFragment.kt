/*
 * Fetches the form JSON with a GET. build() then turns each section into a vertical page of labels
 * and inputs and keeps, for each section, a list of (field JSON, input view) pairs at the same
 * index as its page. The page field and show() decide which page and which navigation buttons are
 * visible, and next and submit first pass through complete(), which checks only the current page.
 * submit() reads every page's inputs in order and POSTs them as id/value pairs to the same URL.
 * Subclasses are created through the second newInstance and can override textColor.
 */
package com.norvario.core.features.form

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.databinding.FormMultiFragBinding
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import org.json.JSONObject

/**
 * A form of the forms service: "form" is a form ID or the form's URL. Each section of the form is
 * one page (back/next); the field named by "autofillFieldID" starts as "autofillFieldValue";
 * submit posts every field's value and shows the service's answer in place of the form.
 */
open class FormFragment : OCVFragment() {

    private lateinit var binding: FormMultiFragBinding
    private lateinit var url: String
    private val pages = ArrayList<View>()
    /**
     * pages[i] and fields[i] describe the same section; show() and complete() index both with
     * page.
     */
    private val fields = ArrayList<List<Pair<JSONObject, View>>>()
    private var page = 0

    /** The colour of the form's texts; null keeps the theme's. */
    protected open val textColor: Int? get() = null

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment =
            newInstance(FormFragment(), args, activity)

        @JvmStatic
        fun newInstance(fragment: FormFragment, args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            fragment.setCoordinatorAct(activity)
            fragment.setArguments(Bundle().apply { putSerializable("args", args) })
            return fragment
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.form_multi_frag
    }

    override fun onViewInflated() {
        binding = FormMultiFragBinding.bind(requireView())
        // Clearing first keeps a repeated inflation from stacking old pages onto the new ones.
        pages.clear()
        fields.clear()
        val form = arguments.get("form") as String
        // A value that doesn't start with "http" is treated as an ID and appended to the forms
        // service path.
        url = if (form.startsWith("http")) form else "https://forms-api.example/dev/forms/$form"
        binding.formSubmitSpinner.indeterminateTintList = ColorStateList.valueOf(mAct.appColor)
        // Back needs no check of its own, because show() hides it on the first page.
        for (back in listOf(binding.formBack1, binding.formBack2)) back.setOnClickListener { show(page - 1) }
        // Next moves on only when the current page's required fields are filled.
        for (next in listOf(binding.formNext1, binding.formNext2)) next.setOnClickListener { if (complete()) show(page + 1) }
        binding.formSubmit.setOnClickListener { if (complete()) submit() }
        // Submit and navigation stay hidden until the form loads and show(0) sets them.
        binding.formSubmit.visibility = View.GONE
        binding.navButtonLayout1.visibility = View.GONE
        binding.navButtonLayout2.visibility = View.GONE
        mAct.startLoading()
        mAct.apiCoordinator.GET(url, object : ReturnDelegate<String> {
            override fun receive(value: String) {
                mAct.stopLoading()
                build(JSONObject(value))
            }

            override fun error(error: String) {
                mAct.stopLoading()
                mAct.displayToast("This form could not be loaded.")
                // On failure the fragment removes itself, so the user isn't left on an empty form.
                mAct.fragmentCoordinator.popBackStack(this@FormFragment)
            }
        }, null, ArrayList(), "")
    }

    private fun build(form: JSONObject) {
        val sections = form.getJSONArray("sections")
        for (s in 0 until sections.length()) {
            val section = sections.getJSONObject(s)
            val pageView = LinearLayout(mAct)
            pageView.orientation = LinearLayout.VERTICAL
            pageView.addView(text(section.optString("title"), 20f))
            val list = section.getJSONArray("fields")
            // Builds one pair list per section. Each label is added right before its input, so a
            // page reads label, input, label, input.
            fields.add(List(list.length()) { f ->
                val field = list.getJSONObject(f)
                // Required fields get a trailing " *" on their label; optString gives an empty
                // title when the key is missing.
                pageView.addView(text(field.optString("title") + if (field.optBoolean("required")) " *" else "", 16f))
                val input = input(field)
                pageView.addView(input)
                Pair(field, input)
            })
            binding.formSections.addView(pageView)
            pages.add(pageView)
        }
        show(0)
    }

    private fun input(field: JSONObject): View {
        val options = field.optJSONArray("options")
        // A field with options becomes a spinner; complete() checks only EditTexts, so spinners
        // are never marked as required.
        if (options != null) {
            val spinner = Spinner(mAct)
            spinner.adapter = ArrayAdapter(mAct, android.R.layout.simple_spinner_dropdown_item,
                List(options.length()) { options.getString(it) })
            return spinner
        }
        val edit = EditText(mAct)
        // "email" and "textarea" get their own keyboards; any other or missing type gets plain
        // text.
        edit.inputType = when (field.optString("type")) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "textarea" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            else -> InputType.TYPE_CLASS_TEXT
        }
        textColor?.let { edit.setTextColor(it) }
        // Only text fields are prefilled, and only the one whose id equals the "autofillFieldID"
        // argument.
        if (field.optString("id") == arguments.get("autofillFieldID"))
            edit.setText(arguments.get("autofillFieldValue") as String?)
        return edit
    }

    private fun text(value: String, size: Float): TextView {
        val view = TextView(mAct)
        view.text = value
        view.textSize = size
        // Text above 16 sp is bold: section titles (20) and the submit answer (18). Field labels
        // (16) stay normal.
        view.setTypeface(view.typeface, if (size > 16f) Typeface.BOLD else Typeface.NORMAL)
        view.setPadding(0, mAct.getDP(12), 0, mAct.getDP(4))
        textColor?.let { view.setTextColor(it) }
        return view
    }

    /** Shows page p alone, with back and next where there is a page to go to, and submit on the last. */
    private fun show(p: Int) {
        page = p
        pages.forEachIndexed { i, view -> view.visibility = if (i == p) View.VISIBLE else View.GONE }
        // A one-page form hides both navigation bars and leaves only submit.
        val nav = if (pages.size > 1) View.VISIBLE else View.GONE
        binding.navButtonLayout1.visibility = nav
        binding.navButtonLayout2.visibility = nav
        // INVISIBLE rather than GONE keeps the hidden button's space, so the other button doesn't
        // shift.
        for (back in listOf(binding.formBack1, binding.formBack2)) back.visibility = if (p > 0) View.VISIBLE else View.INVISIBLE
        for (next in listOf(binding.formNext1, binding.formNext2))
            next.visibility = if (p < pages.size - 1) View.VISIBLE else View.INVISIBLE
        // Submit appears only on the last page: with three pages, only when p is 2.
        binding.formSubmit.visibility = if (p == pages.size - 1) View.VISIBLE else View.GONE
        binding.scrollViewForm.scrollTo(0, 0)
    }

    /** Marks the empty required fields of the current page; true when there are none. */
    private fun complete(): Boolean {
        var complete = true
        for ((field, input) in fields[page]) {
            // isBlank makes whitespace-only answers count as empty.
            if (input is EditText && field.optBoolean("required") && input.text.isBlank()) {
                input.error = "Required"
                complete = false
            }
        }
        return complete
    }

    private fun submit() {
        mAct.hideKeyboard()
        binding.formSubmitLoading.visibility = View.VISIBLE
        // flatten keeps page order, so values follow the sections and then the fields within each.
        // Text is trimmed, and a spinner sends its selected option's text.
        val values = fields.flatten().map { (field, input) ->
            android.util.Pair(field.getString("id"),
                if (input is Spinner) input.selectedItem.toString() else (input as EditText).text.toString().trim())
        }
        mAct.apiCoordinator.POST(url, "", object : ReturnDelegate<String> {
            override fun receive(value: String) {
                binding.formSubmitLoading.visibility = View.GONE
                val answer = JSONObject(value)
                // Replaces every page with the answer text, and together with the hidden buttons
                // leaves nothing on this screen to submit again.
                binding.formSections.removeAllViews()
                // isNull is true for a missing or null message, which shows the default thanks.
                binding.formSections.addView(text(if (answer.isNull("message")) "Thank you." else answer.getString("message"), 18f))
                binding.navButtonLayout1.visibility = View.GONE
                binding.navButtonLayout2.visibility = View.GONE
                binding.formSubmit.visibility = View.GONE
            }

            override fun error(error: String) {
                binding.formSubmitLoading.visibility = View.GONE
                // On failure the form and its answers stay as they were, so submit can be tapped
                // again.
                mAct.displayToast("Your submission could not be sent. Please try again.")
            }
        }, *values.toTypedArray())
    }

    override fun onClick(v: View?) {}
}
