/*
 * Shows the user's emergency contacts as one scrolling list grouped by category, and lets them
 * add, edit and delete entries. A MyInfoData object is loaded from the activity's transaction
 * coordinator under the keys "emergencyInfo" and "emergencyContactData". updateItems flattens it
 * into the items vector, with a header row before each non-empty category, and an adapter built in
 * buildRecyclerView renders that vector. Adds start at the floating button and go through
 * setInfoType; edits and deletes start with a long press and go through deleteContact. Each of
 * these ends in cacheContactInputs, which writes data back to the cache, rebuilds items and
 * refreshes the list, while onPause caches again and onResume reloads.
 */
package com.norvario.core.features.emergency_info

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.DialogItem
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.models.InfoItem
import com.norvario.core.models.MyInfoData
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair
import net.steamcrafted.materialiconlib.MaterialIconView
import java.util.Vector

class EmergencyContactsFragment : OCVFragment() {

    val addContactButton: MaterialIconView by lazy {
        findViewById(R.id.emergency_info_fab)
    }

    val noData: TextView by lazy {
        findViewById(R.id.emergency_contact_nodata)
    }

    val recyclerView: RecyclerView by lazy {
        findViewById(R.id.emergency_list)
    }

    val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(mAct)

    /**
     * Reassigned by every buildRecyclerView call. cacheContactInputs reads it, so that method must
     * not run before build has created the first adapter, or the lateinit access throws.
     */
    private lateinit var adapter: BaseAdapter<EmergencyContactHolder, InfoItem>

    /**
     * Category lists as loaded from the cache. A null or empty result is replaced by a fresh
     * MyInfoData, and the field stays null if the load in onViewInflated throws.
     */
    var data: MyInfoData? = null
    /**
     * Flattened display list: one header InfoItem per non-empty category, followed by that
     * category's entries. updateItems clears and refills this same Vector instance.
     */
    var items: Vector<InfoItem>? = Vector()

    public override fun setLayoutID() {
        layoutID = R.layout.emergency_contact_frag
    }

    override fun onViewInflated() {
        try {
            // The load result is cast to MyInfoData, so a failed load and a wrong type both end in
            // the catch below.
            data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
            if (data == null || data!!.isEmpty())
                data = MyInfoData()
        } catch (e: Exception) {
            // Only logs, so the screen is still built with data left as it was.
            OCVLog.d("OCV - Caching Error", "No cache found for Emergency Info Contacts.")
        }
        if (items!!.isEmpty()) {
            noData.visibility = View.VISIBLE
        } else {
            noData.visibility = View.GONE
        }
        mAct.stopLoading()
        build()
    }

    override fun onPause() {
        super.onPause()
        // Persisting here keeps edits made through the dialogs, and items is then rebuilt from
        // that same data.
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Reloads what onPause cached. A missing or empty result becomes a fresh MyInfoData, so
        // the later data!! calls find an object.
        data = mAct.transactionCoordinator.load("emergencyInfo", "emergencyContactData") as MyInfoData?
        if (data == null || data!!.isEmpty())
            data = MyInfoData()
        if (recyclerView.adapter != null)
            recyclerView.adapter!!.notifyDataSetChanged()
        if (items!!.isEmpty()) {
            noData.visibility = View.VISIBLE
        } else {
            noData.visibility = View.GONE
        }
        // Creates a new adapter on each resume, after buildRecyclerView has refilled items from
        // the reloaded data when it has entries.
        buildRecyclerView()
    }

    private fun build() {
        linearLayoutManager.setSmoothScrollbarEnabled(true)

        addContactButton.visibility = View.VISIBLE
        // The button is tinted with the activity's nav bar color, but switches to black when
        // isLightColor reports that color as light.
        var iconColor = mAct.navBarColor
        if (mAct.isLightColor(iconColor)) {
            iconColor = Color.BLACK
        }
        addContactButton.setColorFilter(iconColor)
        addContactButton.setOnClickListener {
            // Adding takes two dialogs: this one picks the InfoType, then setInfoType opens the
            // entry form for that type. The error callback ignores its message.
            OCVDialog.createInitialInfoContactDialog(mAct, object : ReturnDelegate<InfoType> {
                override fun receive(value: InfoType) {
                    setInfoType(value)
                }

                override fun error(error: String) {}
            })
        }
        buildRecyclerView()
    }

    private fun buildRecyclerView() {
        recyclerView.layoutManager = linearLayoutManager

        // rebuilds the item list from the cached data

        if (data != null && !data!!.isEmpty()) {
            updateItems()
        }

        // The adapter gets the recycler view, the shared items vector and the entry layout; the
        // overrides below choose a layout per row.
        adapter = object : BaseAdapter<EmergencyContactHolder, InfoItem>(
            mAct,
            recyclerView,
            items,
            R.layout.emergency_contact_item
        ) {

            override fun getItemViewType(position: Int): Int {
                // Header rows get view type 0 and entries get 1. With two family entries and one
                // insurance entry, items is [Family, f1, f2, Insurance, i1], so positions 0 and 3
                // are type 0.
                val header = items[position].header
                return if (header) {
                    0
                } else {
                    1
                }
            }

            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): EmergencyContactHolder {
                // Both view types use EmergencyContactHolder and only the inflated layout differs.
                // onBind touches only headerInfoType for header rows and only the entry fields for
                // the others.
                return if (viewType == 0) {
                    val view = LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false)
                    EmergencyContactHolder(view)
                } else {
                    val view = LayoutInflater.from(mAct).inflate(R.layout.emergency_contact_item, parent, false)
                    EmergencyContactHolder(view)
                }
            }

            override fun onBind(holder: EmergencyContactHolder?, item: InfoItem?, position: Int) {

                if (!item!!.header) {
                    holder!!.name!!.text =
                        if (!mAct.isNullOrEmpty(item.title)) item.title else "No Name"
                    // Glide loads the contact photo from its file path into the image view and the
                    // circular holder is shown; without an image the holder is hidden.
                    if (item.image != null) {
                        Glide.with(mAct)
                            .load(item.image!!.filePath)
                            .into(
                                holder.image!!
                            )
                        holder.imageholder?.visibility = View.VISIBLE
                    } else {
                        holder.imageholder?.visibility = View.GONE
                    }
                    // The position is captured at bind time and passed on to deleteContact.
                    holder.itemView.setOnLongClickListener { deleteContact(item, position) }

                    // Holders are recycled, so the attribute rows from the previously bound entry
                    // must be removed first, or rows would pile up across binds.
                    holder.layout!!.removeAllViews()
                    // Each non-empty field below becomes one labelled row, in this fixed order:
                    // relation, birthday, address, phone, home phone, medical info, description,
                    // policy number. An entry with only a phone and an address shows two rows,
                    // address first.
                    if (!mAct.isNullOrEmpty(item.type)) {
                        val type = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        type.text = "Relation: " + item.type
                        holder.layout!!.addView(type)
                    }
                    if (!mAct.isNullOrEmpty(item.birthday)) {
                        val birthday = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        birthday.text = "Birthday: " + item.birthday
                        holder.layout!!.addView(birthday)
                    }
                    if (!mAct.isNullOrEmpty(item.address)) {
                        val address = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        address.text = "Address: " + item.address
                        holder.layout!!.addView(address)
                    }
                    if (!mAct.isNullOrEmpty(item.phone)) {
                        val phone = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        phone.text = "Phone: " + item.phone
                        holder.layout!!.addView(phone)
                    }
                    if (!mAct.isNullOrEmpty(item.homePhone)) {
                        val homePhone = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        homePhone.text = "Home Phone: " + item.homePhone
                        holder.layout!!.addView(homePhone)
                    }
                    if (!mAct.isNullOrEmpty(item.medInfo)) {
                        val med = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        med.text = "Medical Info: " + item.medInfo
                        holder.layout!!.addView(med)
                    }
                    if (!mAct.isNullOrEmpty(item.description)) {
                        val desc = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        desc.text = "Description: " + item.description
                        holder.layout!!.addView(desc)
                    }
                    if (!mAct.isNullOrEmpty(item.policyNo)) {
                        val policyNo = LayoutInflater.from(mAct)
                            .inflate(R.layout.my_info_text_view, holder.layout, false) as TextView
                        policyNo.text = "Policy Number: " + item.policyNo
                        holder.layout!!.addView(policyNo)
                    }
                    if (item.image != null) {
                        Glide.with(mAct)
                            .load(item.image!!.filePath)
                            .into(holder.image!!)
                        holder.image!!.visibility = View.VISIBLE
                    } else {
                        holder.imageholder!!.visibility = View.GONE
                    }
                } else {
                    // Header rows show only the category title that updateItems set.
                    holder!!.headerInfoType!!.text = item.title
                }
            }

            override fun getItemCount(): Int {
                // Header rows count too, so the total is all entries plus one for each non-empty
                // category.
                return items.size
            }
        }
    }

    /**
     * Called from an entry row's long press; opens an options dialog with an edit action and a
     * delete action.
     */
    fun deleteContact(item: InfoItem, position: Int): Boolean {
        OCVDialog.createDialog(
            mAct,
            OCVArgs(SerialPair("title", "Item Options")),
            DialogItem("View/Edit Item") {
                OCVDialog.createInfoContactItemDialog(mAct, object : ReturnDelegate<InfoItem> {
                    override fun receive(value: InfoItem?) {
                        // The edited item replaces the entry it came from in the list of its own
                        // type (the adapter position counts header rows and other sections). The
                        // dialog edits a copy, so the entry is still found by its old contents after
                        // a resume has reloaded data.
                        val list = when (item.itemType) {
                            InfoType.FAMILY -> data!!.familyItems
                            InfoType.MEDICAL -> data!!.medicalItems
                            InfoType.INSURANCE -> data!!.insuranceItems
                            InfoType.LOCATIONS -> data!!.locationItems
                            InfoType.OUT_OF_TOWN -> data!!.outOfTownItems
                            InfoType.IMPORTANT_NUMBERS -> data!!.importantNoItems
                        }
                        // The original item must still be in its type list: indexOf returns -1
                        // otherwise, and setElementAt rejects that index with an exception.
                        list.setElementAt(value, list.indexOf(item))
                        // Saving, rebuilding items and refreshing all happen before the dialog is
                        // closed.
                        cacheContactInputs()
                        OCVDialog.dismiss()
                    }

                    override fun error(error: String) {}
                }, item.itemType, item.copy())
            },
            DialogItem("Delete Item") {
                try {
                    // Removal goes to the category list named by the item's type. Header rows
                    // never reach here, because onBind sets the long-press listener only on entry
                    // rows.
                    when (item.itemType) {
                        InfoType.FAMILY -> data!!.removeFamilyItem(item)
                        InfoType.MEDICAL -> data!!.removeMedicalItem(item)
                        InfoType.INSURANCE -> data!!.removeInsuranceItem(item)
                        InfoType.LOCATIONS -> data!!.removeLocationItem(item)
                        InfoType.OUT_OF_TOWN -> data!!.removeOutOfTownItem(item)
                        InfoType.IMPORTANT_NUMBERS -> data!!.removeImportantNoItem(item)
                        else -> {}
                    }
                } catch (e: NullPointerException) {
                    // just ignore the error
                }
                // Runs whether or not removal succeeded, so the cache and the list are rewritten
                // from data as it now stands.
                cacheContactInputs()
                OCVDialog.dismiss()
            }
        )
        // This is the long-click listener's return value, so the long press is reported as not
        // consumed.
        return false
    }

    private fun updateItems() {
        // Clearing first means repeated calls yield the same list instead of duplicated sections.
        // data must be non-null here, because data!! throws otherwise.
        if (!items.isNullOrEmpty()) {
            items!!.clear()
        }
        // Sections are appended in this order, each only when its list has entries, so empty
        // categories get no header row.
        if (!data!!.familyItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Family"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.familyItems)
        }
        if (!data!!.medicalItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Medical"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.medicalItems)
        }
        if (!data!!.insuranceItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Insurance"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.insuranceItems)
        }
        if (!data!!.outOfTownItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Out of Town"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.outOfTownItems)
        }
        if (!data!!.locationItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Location"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.locationItems)
        }
        if (!data!!.importantNoItems.isNullOrEmpty()) {
            val header = InfoItem()
            header.title = "Important Numbers"
            header.header = true
            items?.add(header)
            items?.addAll(data!!.importantNoItems)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun cacheContactInputs() {
        // Writes data to the cache first, so the stored copy matches what the list is about to
        // show.
        mAct.transactionCoordinator.cache("emergencyInfo", "emergencyContactData", data)
        updateItems()

        val adapter = recyclerView.adapter
        // Detaching and reattaching the same adapter makes the RecyclerView drop its current views
        // and lay out again from the adapter.
        recyclerView.adapter = null
        recyclerView.adapter = adapter
        recyclerView.adapter!!.notifyDataSetChanged()

        // Passes the refilled items to the adapter kept in the field; the empty-state text then
        // depends on whether any row remains.
        this.adapter.setItems(items)
        if (items!!.isEmpty()) {
            noData.visibility = View.VISIBLE
        } else {
            noData.visibility = View.GONE
        }
    }

    /**
     * Second step of adding: opens the entry form for the chosen type and appends the returned
     * item to the matching category list.
     */
    fun setInfoType(type: InfoType) {
        OCVDialog.createInfoContactItemDialog(mAct, object : ReturnDelegate<InfoItem> {
            override fun receive(value: InfoItem?) {
                when (type) {
                    // The safe calls skip the add when data is null, but the cache write and list
                    // refresh below still run.
                    InfoType.FAMILY -> data?.addFamilyItem(value)
                    InfoType.MEDICAL -> data?.addMedicalItem(value)
                    InfoType.INSURANCE -> data?.addInsuranceItem(value)
                    InfoType.OUT_OF_TOWN -> data?.addOutOfTownItem(value)
                    InfoType.LOCATIONS -> data?.addLocationItem(value)
                    InfoType.IMPORTANT_NUMBERS -> data?.addImportantNoItem(value)
                    else -> {}
                }
                cacheContactInputs()
            }

            override fun error(error: String?) {}
        }, type)
    }

    /**
     * Click handling is left empty; adding and editing go through the listeners set in build and
     * onBind.
     */
    override fun onClick(v: View?) {}

    /**
     * One holder class serves both header rows and entry rows. bindViews resolves every view id,
     * and onBind uses only the ones belonging to the row's layout.
     */
    class EmergencyContactHolder(itemView: View) : BaseViewHolder(itemView) {
        var card: CardView? = null
        var imageholder: FrameLayout? = null
        var image: ImageView? = null
        var name: AppCompatTextView? = null
        var layout: LinearLayout? = null
        var headerInfoType: AppCompatTextView? = null
        override fun bindViews() {
            imageholder = findViewById(R.id.emergency_circle_contact_bg)
            image = findViewById(R.id.emergency_contact_image)
            name = findViewById(R.id.emergency_contact_title)
            layout = findViewById(R.id.emergency_contact_attributes)
            headerInfoType = findViewById(R.id.header_title_tv)
            card = findViewById(R.id.emergency_contact_card)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = EmergencyContactsFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
