/*
 * Builds and shows the notification settings dialog. initDialog labels the four collapsible
 * sections, wires the verify button, and asks Push3Handler for the channels. When the channels
 * arrive, addChannel inflates a row with a switch into the section named by each channel's type,
 * and the headers of sections left empty are hidden. Each switch change sends one register or
 * deregister request for that channel and puts the switch back if the request fails.
 */
package com.norvario.core.features.push_3

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.databinding.Push2ChannelItemBinding
import com.norvario.core.databinding.Push3RegistrationBinding
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONException
import org.json.JSONObject

/**
 * The notification settings dialog: the app's push channels in four sections (public, protected,
 * mass notifications, content updates), each with a switch that registers or deregisters it.
 */
class Registration(private val mAct: CoordinatorActivity) {
    /**
     * Inflated once, when the object is created. The dialog, addChannel and the section headers
     * all work on this one view tree.
     */
    private val binding = Push3RegistrationBinding.inflate(LayoutInflater.from(mAct))

    fun initDialog() {
        val dialog = Dialog(mAct, R.style.OCVAlertDialog)
        dialog.setContentView(binding.root)
        binding.title.setText(R.string.push3_registration_title)
        binding.publicTitle.setText(R.string.push3_public)
        binding.protectedTitle.setText(R.string.push3_protected)
        binding.massTitle.setText(R.string.push3_mass)
        binding.contentTitle.setText(R.string.push3_content)
        // Each section's title button shows or hides the channel rows below it.
        toggle(binding.buttonPublic, binding.publicHolder)
        toggle(binding.buttonProtect, binding.protectedHolder)
        toggle(binding.buttonMass, binding.massHolder)
        toggle(binding.buttonContent, binding.contentHolder)
        binding.buttonVerify.setOnClickListener {
            // Passing "true" also asks the service for a test push. Whether the request succeeds
            // or fails, the reply text is shown as a toast.
            Push3Handler.verifyUserPush(mAct, toast(), "true")
        }
        Push3Handler.getChannels(mAct, object : ReturnDelegate<String> {
            override fun receive(value: String) {
                try {
                    val channels = JSONObject(value).getJSONArray("channels")
                    // Rows are added on the UI thread because the reply arrives on a background
                    // thread.
                    mAct.runOnUiThread {
                        for (i in 0 until channels.length()) addChannel(channels.getJSONObject(i))
                        // This runs after all rows are in, so a header is hidden exactly when no
                        // channel landed in its holder.
                        for (h in listOf(binding.publicHeader to binding.publicHolder, binding.protectedHeader to binding.protectedHolder,
                                binding.massHeader to binding.massHolder, binding.contentHeader to binding.contentHolder)) {
                            h.first.visibility = if (h.second.childCount == 0) View.GONE else View.VISIBLE
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON or a missing "channels" array is shown as this toast, the
                    // same way a failed request is.
                    error("The notification channels could not be read")
                }
            }

            override fun error(error: String) {
                mAct.runOnUiThread { mAct.displayToast(error) }
            }
        })
        dialog.show()
    }

    private fun addChannel(channel: JSONObject) {
        val type = channel.optString("type")
        // Any other type, including a missing one, goes to the public section.
        val holder = when (type) {
            "protected" -> binding.protectedHolder
            "mass" -> binding.massHolder
            "content" -> binding.contentHolder
            else -> binding.publicHolder
        }
        // attachToParent is true, so each row is appended to its holder in reply order.
        val row = Push2ChannelItemBinding.inflate(LayoutInflater.from(mAct), holder, true)
        row.channelName.text = channel.optString("name")
        row.lockpic.visibility = if (type == "protected") View.VISIBLE else View.GONE
        // Set before the listener is attached, so the initial state sends no request.
        row.regSwitch.isChecked = channel.optBoolean("registered")
        row.regSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                // The listener keeps a reference to itself so the error path can detach it and
                // attach it again.
                val listener = this
                Push3Handler.setChannel(mAct, channel.optString("id"), checked, object : ReturnDelegate<String> {
                    override fun receive(value: String) {}

                    // The switch goes back without a new request, since the service kept the old
                    // state.
                    override fun error(error: String) {
                        mAct.runOnUiThread {
                            button.setOnCheckedChangeListener(null)
                            // Restores the state from before the tap; for example, a failed
                            // register turns the switch off again.
                            button.isChecked = !checked
                            button.setOnCheckedChangeListener(listener)
                            mAct.displayToast(error)
                        }
                    }
                })
            }
        })
    }

    private fun toggle(button: View, holder: LinearLayout) {
        button.setOnClickListener {
            holder.visibility = if (holder.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Both outcomes only show the text, so error reuses receive, which moves to the UI thread
     * itself.
     */
    private fun toast() = object : ReturnDelegate<String> {
        override fun receive(value: String) {
            mAct.runOnUiThread { mAct.displayToast(value) }
        }

        override fun error(error: String) {
            receive(error)
        }
    }
}
