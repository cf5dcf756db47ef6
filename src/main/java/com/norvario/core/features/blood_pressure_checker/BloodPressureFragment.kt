/*
 * Runs a blood pressure log screen: the user enters systolic and diastolic values, each reading is
 * classified into a stage label and kept in a shared Vector shown newest-first in a RecyclerView.
 * The list is loaded from the activity's transaction coordinator when the view inflates and
 * written back through cacheBloodLogs after every add or delete, which also refreshes the adapter.
 * The options menu exports the list as a CSV file through a share sheet and toggles a delete mode
 * that onBind reads to show or hide each row's delete button.
 */
package com.norvario.core.features.blood_pressure_checker

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.BloodLogItem
import com.norvario.core.utility.OCVArgs

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector

import kotlin.jvm.JvmStatic

import net.steamcrafted.materialiconlib.MaterialMenuInflater

class BloodPressureFragment : OCVFragment() {

    /**
     * Each view is looked up on first access, so these must not be touched before the layout from
     * setLayoutID has been inflated.
     */
    val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.blood_log_recycler)
    }

    val systolicEditText: EditText by lazy {
        findViewById<EditText>(R.id.systolic_edit_text)
    }

    val diastolicEditText: EditText by lazy {
        findViewById<EditText>(R.id.diastolic_edit_text)
    }

    /**
     * The same Vector instance is handed to the adapter, so adding or removing here changes what
     * the list shows once the adapter is notified; index 0 holds the newest reading.
     */
    var bloodLogItems: Vector<BloodLogItem>? = Vector<BloodLogItem>()
    /**
     * Scratch values shared by the input handler and the delete handler; each handler overwrites
     * them before reading them.
     */
    var tempSystolic = 0
    var tempDiastolic = 0
    var tempBloodPressure = "Destiny Hero Plasma"
    var tempBloodRate = "Mirror Force"
    var tempDate = "Ring of Destruction"
    var tempTime = "Cat Shark"
    /**
     * Read by onBind on every rebind; the edit menu item flips it and refreshes the adapter so
     * delete buttons appear or vanish.
     */
    var deleting: Boolean = false

    /**
     * The current date and time, formatted each time a reading is logged.
     */
    val date: String get() = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(Date())
    /**
     * 12-hour clock with an AM/PM marker, in the device's default locale, read at the moment a
     * reading is stored.
     */
    val time: String get() = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())
    /**
     * Assigned only in build, so cacheBloodLogs and the delete handler depend on build having run
     * first.
     */
    private lateinit var adapter: BaseAdapter<BloodHolder, BloodLogItem>


    override fun onClick(v: View?) = TODO("Not yet implemented")

    /**
     * Shows the loading state, merges any cached log into bloodLogItems, then runs build on the UI
     * thread, which ends the loading state.
     */
    override fun onViewInflated() {
        mAct.startLoading()
        setHasOptionsMenu(true)
        // load returns null when nothing has been cached under these keys yet, in which case the
        // list stays empty; otherwise the cached Vector is cast without a check and its items are
        // appended.
        if (mAct.transactionCoordinator.load("BloodPressureCalc", "LogItems") != null) {
            bloodLogItems!!.addAll(mAct.transactionCoordinator.load("BloodPressureCalc", "LogItems") as Vector<BloodLogItem>)
        }
        mAct.runOnUiThread {
            build()
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.blood_pressure_frag
    }

    private fun build() {
        mAct.stopLoading()
        findViewById<Button>(R.id.input_button).setOnClickListener {
            // If either field is blank after trimming, the click does nothing.
            if (systolicEditText.text.toString().trim().isNotEmpty()) {
                if (diastolicEditText.text.toString().trim().isNotEmpty()) {
                    tempSystolic = systolicEditText.text.toString().trim().toInt()
                    tempDiastolic = diastolicEditText.text.toString().trim().toInt()
                    tempBloodPressure = "$tempSystolic/$tempDiastolic mmHg"
                    // Classify the reading into a blood pressure stage
                    when {
                        // Stages are picked from nested bounds. Worked cases: 125/70 gives
                        // Elevated; 120/80 gives Normal; 85/70 gives Hypotension; 125/55 fails
                        // both diastolic-60 tests and also gives Hypotension; 135/85 or 120/85
                        // gives High; 170/125 or 190/70 gives High\nCrisis.
                        tempSystolic <= 180 -> {
                            when {
                                tempDiastolic <= 120 -> when {
                                    tempSystolic < 130 && tempDiastolic < 81 -> when {
                                        tempSystolic >= 121 && tempDiastolic >= 60 -> {
                                            tempBloodRate = ("Elevated")
                                        }
                                        tempSystolic >= 90 && tempDiastolic >= 60 -> {
                                            tempBloodRate = ("Normal")
                                        }
                                        else -> {
                                            tempBloodRate = ("Hypotension")
                                        }
                                    }
                                    else -> {
                                        tempBloodRate = ("High")
                                    }
                                }
                                else -> {
                                    tempBloodRate = ("High\nCrisis")
                                }
                            }
                        }
                        else -> {
                            tempBloodRate = ("High\nCrisis")
                        }
                    }
                    // Inserting at index 0 keeps the log newest-first; cacheBloodLogs then stores
                    // the updated list and tells the adapter to redraw.
                    bloodLogItems!!.insertElementAt(
                            BloodLogItem(
                                    bloodPressure = tempBloodPressure,
                                    bloodDate = date,
                                    bloodTime = time,
                                    bloodRate = tempBloodRate
                            ), 0
                    )
                    cacheBloodLogs()
                    // Clearing both fields means the next entry starts empty.
                    systolicEditText.text.clear()
                    diastolicEditText.text.clear()
                    // Only the reading just entered is tested.
                    if (tempBloodRate == "High\nCrisis")
                        Toast.makeText(
                                activity,
                                "If your blood pressure is above 180/120, it's considered a hypertensive crisis and you should seek medical help immediately",
                                Toast.LENGTH_LONG
                        ).show()
                }
            }
        }


        recyclerView.layoutManager = LinearLayoutManager(mAct)
        adapter =
                object : BaseAdapter<BloodHolder, BloodLogItem>(mAct, recyclerView, bloodLogItems, R.layout.blood_detail_item) {


                    // Each row view comes from the adapter's getView and is wrapped in a
                    // BloodHolder.
                    override fun instantiateViewHolder(parent: ViewGroup?, viewType: Int): BloodHolder {
                        val view = getView(parent)
                        return BloodHolder(view)
                    }

                    // Copies the item's four strings into the row, sets delete-button visibility
                    // from the deleting flag, attaches the delete handler and tints the colour box
                    // by stage.
                    override fun onBind(holder: BloodHolder?, item: BloodLogItem?, position: Int) {
                        with(holder!!) {
                            holder.bloodPressure!!.text = item!!.bloodPressure
                            holder.bloodDate!!.text = item.bloodDate
                            holder.bloodTime!!.text = item.bloodTime
                            holder.bloodRate!!.text = item.bloodRate
                            if (deleting) {
                                holder.deleteLogButton!!.visibility = View.VISIBLE

                            } else {
                                holder.deleteLogButton!!.visibility = View.GONE
                            }
                            // The row's shown text is read back and matched against all four
                            // fields of each stored item; the first match is removed, so when two
                            // readings share the same text, the newest one goes. If none matches,
                            // nothing is removed or cached.
                            holder.deleteLogButton!!.setOnClickListener {
                                adapter.notifyDataSetChanged()
                                tempDate = holder.bloodDate?.text.toString()
                                tempTime = holder.bloodTime?.text.toString()
                                tempBloodPressure = holder.bloodPressure?.text.toString()
                                tempBloodRate = holder.bloodRate?.text.toString()
                                var count = 0
                                for (elem in bloodLogItems!!) {
                                    if (tempDate == elem.bloodDate &&
                                            tempTime == elem.bloodTime &&
                                            tempBloodPressure == elem.bloodPressure &&
                                            tempBloodRate == elem.bloodRate
                                    ) {
                                        bloodLogItems!!.removeAt(count)
                                        cacheBloodLogs()
                                        break
                                    }
                                    count++
                                }
                            }
                            // Colours are keyed by the exact stage text, so a label produced by
                            // the classifier must match one of these strings to get a tint.
                            when (item.bloodRate) {
                                "Normal" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#a6ce39"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }

                                "Hypotension" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#000000"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }

                                "Stage 2" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#ba3a02"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }

                                "High" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#ffb601"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }

                                "Elevated" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#ffec01"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }

                                "High\nCrisis" -> {
                                    rateColorBox!!.setColorFilter(
                                            Color.parseColor("#000000"),
                                            PorterDuff.Mode.SRC_ATOP
                                    )
                                }
                            }
                        }
                    }
                }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Resolves the theme's foregroundColor attribute so the menu icons are tinted to match the
        // current theme.
        val value = TypedValue()
        mAct.theme.resolveAttribute(R.attr.foregroundColor, value, true)
        val color = value.data
        MaterialMenuInflater.with(context)
                .setDefaultColor(color)
                .inflate(R.menu.menu_blood_pressure, menu)
        menu.findItem(R.id.blood_menu_share).setOnMenuItemClickListener {
            // Writes into the app's own documents folder on external storage; the double-bang
            // throws if that folder is unavailable.
            val rootDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
            val fileName = "Exported_Blood_Pressure_Logs.csv"
            val file = File(rootDir + File.separator + fileName)
            // FileWriter opened without append mode truncates any earlier export, so each share
            // replaces the previous file.
            val fileWriter = FileWriter(file)
            // One header row, then one row per log item from toStringCSV, in the list's
            // newest-first order.
            val columnString = "Mercury Measure, Date, Time, Stage\n"
            fileWriter.append(columnString)
            for (element in bloodLogItems!!) {
                val dataString = element.toStringCSV() + "\n"
                fileWriter.append(dataString)
            }
            fileWriter.flush()
            fileWriter.close()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/csv"
            // FileProvider turns the file path into a content URI; the authority built here must
            // match a FileProvider declared for this package, or getUriForFile throws.
            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(mAct, mAct.packageName + ".provider", file)
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...")
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...")
            // Without this flag the app receiving the share could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, "Share File"))
            // Returning true marks the click as handled.
            true
        }
        // Flips delete mode and redraws every row so onBind shows or hides the delete buttons.
        menu.findItem(R.id.log_edit).setOnMenuItemClickListener {
            if (deleting) {
                deleting = false
                adapter.notifyDataSetChanged()
            } else {
                deleting = true
                adapter.notifyDataSetChanged()
            }
            true
        }
    }

    /**
     * Stores the current list under the same keys onViewInflated loads from, then refreshes the
     * adapter, so every change made through here is both saved and shown.
     */
    private fun cacheBloodLogs() {
        mAct.transactionCoordinator.cache("BloodPressureCalc", "LogItems", bloodLogItems)
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Wires the fragment to its coordinator activity before returning it and stores args
         * serialised in the arguments bundle under "args".
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val frag = BloodPressureFragment()
            frag.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args", args)
            frag.arguments = b

            return frag
        }
    }

    /**
     * Fields stay null until bindViews fills them; onBind dereferences each with a double-bang, so
     * the view IDs here must exist in the row layout.
     */
    class BloodHolder(itemView: View) : BaseViewHolder(itemView) {
        var bloodPressure: AppCompatTextView? = null
        var bloodDate: AppCompatTextView? = null
        var bloodTime: AppCompatTextView? = null
        var bloodRate: AppCompatTextView? = null
        var card: CardView? = null
        var rateColorBox: ImageView? = null
        var deleteLogButton: ImageView? = null

        override fun bindViews() {
            bloodPressure = findViewById<AppCompatTextView>(R.id.mercury_measure)
            bloodDate = findViewById<AppCompatTextView>(R.id.blood_date)
            bloodTime = findViewById<AppCompatTextView>(R.id.blood_time)
            bloodRate = findViewById<AppCompatTextView>(R.id.blood_rate)
            card = findViewById<CardView>(R.id.container)
            rateColorBox = findViewById<ImageView>(R.id.rate_color_box)
            deleteLogButton = findViewById<ImageView>(R.id.delete_log_button)
        }
    }
}
