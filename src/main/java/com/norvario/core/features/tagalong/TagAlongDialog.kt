/*
 * Builds the Tag Along menu dialog with three choices, each of which either opens a fragment
 * through the activity's fragmentCoordinator or shows a follow-up dialog. Starting a session first
 * asks for coarse and fine location permission if either is missing. It then opens
 * TagAlongMapFragment in UserView.SELF mode when location is enabled, and otherwise shows a
 * notice. The third choice collects a session id and opens the same map fragment in UserView.ELSE
 * mode with that id.
 */
package com.norvario.core.features.tagalong

import android.Manifest
import android.content.pm.PackageManager
import android.util.Pair
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.utility.OCVArgs
import java.io.Serializable

class TagAlongDialog {
    fun init(coordinatorActivity: CoordinatorActivity) {
        OCVDialog.createDialog(
            coordinatorActivity,
            OCVArgs("title", "Tag Along"),
            DialogItem("Start a Session") {
                // The request is made if either permission is missing, and both are asked for
                // together.
                if (ContextCompat.checkSelfPermission(
                        coordinatorActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        coordinatorActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // requestPermissions returns at once without waiting for the user, so the
                    // location check below runs before any answer is given; the activity receives
                    // the result under request code 1.
                    ActivityCompat.requestPermissions(
                        coordinatorActivity,
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ),
                        1
                    )
                }

                // The map fragment opens only when locationCoordinator reports location as
                // enabled; otherwise the user sees the not-enabled layout instead.
                if (coordinatorActivity.locationCoordinator.locationEnabled()) {
                    // UserView.SELF with no sessionId marks this as the user's own session rather
                    // than one they follow.
                    coordinatorActivity.fragmentCoordinator.newFragment(
                        TagAlongMapFragment.newInstance(
                            OCVArgs(
                                Pair<String, Serializable>("title", "View Session"),
                                Pair<String, Serializable>("userView", UserView.SELF)
                            ), coordinatorActivity
                        )
                    )
                    OCVDialog.dismiss()
                } else {
                    // The view is inflated with no parent, so it is handed whole to the new
                    // dialog.
                    val view =
                        LayoutInflater.from(coordinatorActivity)
                            .inflate(R.layout.tag_along_location_not_enabled, null)

                    val btnDismiss = view.findViewById<Button>(R.id.btnDismiss)
                    OCVDialog.createDialog(coordinatorActivity, "Location Not Enabled", view)
                    // The listener is set after the dialog is created; its button only dismisses.
                    btnDismiss.setOnClickListener {
                        OCVDialog.dismiss()
                    }
                }
            },
            DialogItem("View Your Previous Sessions") {
                // Opens the list of saved trips, then closes the menu.
                coordinatorActivity.fragmentCoordinator.newFragment(
                    TagAlongTripsFragment.newInstance(
                        OCVArgs(Pair<String, Serializable>("title", "View Trips")), coordinatorActivity
                    )
                )
                OCVDialog.dismiss()
            },
            DialogItem("Tag Along with Someone Else") {
                val view =
                    LayoutInflater.from(coordinatorActivity)
                        .inflate(R.layout.tag_along_view_dialog, null)

                // All three views come from the inflated layout before the dialog is shown.
                val etInputID = view.findViewById<EditText>(R.id.etInputID)
                val btnSubmit = view.findViewById<Button>(R.id.btnSubmit)
                val btnCancel = view.findViewById<Button>(R.id.btnCancel)

                OCVDialog.createDialog(coordinatorActivity, "Session View Dialog", view)

                btnSubmit.setOnClickListener {
                    // The id is read when Submit is pressed, not when the dialog opens, and is
                    // passed on exactly as typed with no trimming.
                    val inputId = etInputID.text.toString()

                    // sessionId goes only with UserView.ELSE, so the map fragment knows whose
                    // session to follow.
                    coordinatorActivity.fragmentCoordinator.newFragment(
                        TagAlongMapFragment.newInstance(
                            OCVArgs(
                                Pair<String, Serializable>("title", "View Someone"),
                                Pair<String, Serializable>("userView", UserView.ELSE),
                                Pair<String, Serializable>("sessionId", inputId)
                            ), coordinatorActivity
                        )
                    )
                    OCVDialog.dismiss()
                }
                // Cancel closes the dialog without opening any fragment.
                btnCancel.setOnClickListener {
                    OCVDialog.dismiss()
                }

            }
        )
    }
}
