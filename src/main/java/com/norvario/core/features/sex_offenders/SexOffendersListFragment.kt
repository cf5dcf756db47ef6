/*
 * Shows a searchable list of offender pins taken from the fragment arguments and opens a detail
 * screen for the tapped one. When the view is inflated, the pins and subtype options are read into
 * fields, and then bind() wires up the RecyclerView adapter and the search box, so those fields
 * must be set before bind runs. A row click passes the tapped pin, a copy of all pins and several
 * arguments to SexOffendersDetailFragment. Typing, or the keyboard search action, lowercases the
 * query and filters the adapter, whose empty and non-empty callbacks show or hide a no-entries
 * image.
 */
package com.norvario.core.features.sex_offenders

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs
import java.io.Serializable
import java.util.Locale
import java.util.Vector

class SexOffendersListFragment:OCVFragment() {

    /**
     * Looked up lazily on first use, so it must not be read before the layout is inflated.
     */
    private val offenderList by lazy {findViewById<RecyclerView>(R.id.offenders_list)}

    override fun onClick(v: View?) {
    }

    override fun onViewInflated() {
        mAct.updateBGToAppColor(findViewById(R.id.searchBar))
        if(arguments != null){
            // Replaces the default empty Vector; the casts assume the arguments hold these types
            // under these keys.
            markers = arguments!!.get("pins") as Vector<OffenderWatchPin>
            subtypes = arguments!!.get("subtype") as ArrayList<String>
            bind()
        }
    }

    /**
     * @var markers The offenders shown in the list
     * @var subtypes Display options for the list, e.g. `noImages` hides the photos
     */
    lateinit var subtypes: ArrayList<String>
    var markers: Vector<OffenderWatchPin> = Vector()
    var signupURL:String = "https://www.icrimewatch.net/register"
    fun bind(){
        // bind is only reached when arguments is non-null, which makes this assertion hold.
        val args = arguments!!
        // Only a present, non-empty signupURL argument replaces the default URL.
        if(args.containsKey("signupURL") && args.get("signupURL") != ""){
            signupURL = args.get("signupURL") as String
        }
        // Visibility is only switched on here; with no markers it keeps whatever the layout gives
        // it.
        if(markers.size!=0){
            offenderList.visibility = View.VISIBLE
        }
        offenderList.layoutManager = LinearLayoutManager(mAct)
        // The adapter object is not stored in a variable; the search handlers below reach it only
        // through offenderList.adapter.
        object : BaseAdapter<OffenderViewHolder,OffenderWatchPin>(mAct,offenderList, markers, R.layout.offender_watch_cell){
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): OffenderViewHolder {
                return OffenderViewHolder(getView(parent))
            }

            override fun onBind(holder: OffenderViewHolder, item: OffenderWatchPin, position: Int) {
                holder.itemView.setOnClickListener {
                    // Copies the pins into a new ArrayList when the row is clicked and sends the
                    // copy as "pins" along with the tapped item.
                    var markers = ArrayList(markers)
                    // adFeed is only forwarded when extend is true, otherwise null is sent; the
                    // other arguments are passed through as they are.
                    mAct.fragmentCoordinator.newFragment(SexOffendersDetailFragment.newInstance(OCVArgs(
                        Pair("pin", item),
                        Pair("pins", markers),
                        Pair("subtype", subtypes),
                        Pair("signupURL", signupURL),
                        Pair("toolbar", arguments!!.get("toolbar")),
                        Pair("formDetailID", arguments!!.get("formDetailID")),
                        Pair("formAutofillFieldId", arguments!!.get("formAutofillFieldId")),
                        Pair("adFeed", if (extend) arguments!!.get("adFeed") as Serializable? else null),
                        Pair("extend", extend),
                        Pair("agencyID", arguments!!.get("agencyID"))
                    ),mAct))
                }
                // The "noImages" subtype hides photos even when images exist. Otherwise only the
                // first image is loaded, and a null or empty image list hides the photo, so a
                // reused row does not keep an earlier offender's picture.
                if(subtypes.contains("noImages")){
                    holder.offenderPhoto.visibility = View.GONE
                }else if(!item.images.isNullOrEmpty()){
                    holder.offenderPhoto.visibility = View.VISIBLE
                    Glide.with(this@SexOffendersListFragment)
                        .load(item.images[0])
                        .into(holder.offenderPhoto)
                }else{
                    holder.offenderPhoto.visibility = View.GONE
                }

                // Title case is rebuilt word by word, so "JOHN DOE SMITH" becomes "john doe smith"
                // and then "John Doe Smith".
                holder.offenderName.text = item.title
                    .toLowerCase(Locale.ROOT)
                    .split(' ')
                    .joinToString(" ") { it.capitalize() }
                holder.offenderSubtitle.text = item.subtitle
                holder.offenderAddress.text = item.address
            }

            // Matches on name, subtitle or address. The query arrives already lowercased, so both
            // sides are compared in lowercase. For example, the query "main" matches the address
            // "12 MAIN ST".
            override fun inFilter(item: OffenderWatchPin, filter: String): Boolean {
                return item.name.toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.subtitle.toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.address.toLowerCase(Locale.ENGLISH).contains(filter)
            }

            // Shows the no-entries image when the adapter reports that nothing is left to show;
            // onNonEmpty hides it again.
            override fun onEmpty() {
                super.onEmpty()
                findViewById<ImageView>(R.id.no_entries).visibility = View.VISIBLE
            }

            override fun onNonEmpty() {
                super.onNonEmpty()
                findViewById<ImageView>(R.id.no_entries).visibility = View.GONE
            }
        }

        findViewById<EditText>(R.id.offender_search).apply {
            // Filters again on every text change, so the list narrows while the user types.
            addTextChangedListener(object : QuickTextWatcher(){
                override fun onTextUpdated(s: String) {
                    (offenderList.adapter as BaseAdapter<*,*>).filter(s.toLowerCase(Locale.ENGLISH))
                }
            })
            // Only the search action is handled, and returning true consumes it; any other action
            // returns false and keeps its default handling.
            setOnEditorActionListener { v, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    (offenderList.adapter as BaseAdapter<*,*>).filter(v?.text.toString().toLowerCase(Locale.ENGLISH))
                    true
                }else{
                    false
                }
            }
        }

    }

    /**
     * The view fields are lateinit, so reading them before bindViews has run throws.
     */
    inner class OffenderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        lateinit var offenderPhoto:ImageView

        lateinit var offenderName:TextView

        lateinit var offenderSubtitle:TextView

        lateinit var offenderAddress:TextView

        override fun bindViews() {
            offenderPhoto = findViewById(R.id.offender_photo)
            offenderName = findViewById(R.id.offender_name_tv)
            offenderSubtitle = findViewById(R.id.offender_status_tv)
            offenderAddress = findViewById(R.id.offender_address_tv)
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_list_frag
    }

    companion object {
        /**
         * Wraps the OCVArgs in a Bundle under the key "args" and attaches the coordinator activity
         * before the fragment is returned.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity):BaseFragment{
            val frag = SexOffendersListFragment()
            frag.setCoordinatorAct(activity)
            val b = Bundle()
            b.putSerializable("args",args)
            frag.arguments = b
            return frag
        }
    }
}
