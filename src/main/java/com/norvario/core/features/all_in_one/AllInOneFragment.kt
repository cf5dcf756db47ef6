/*
 * Builds the whole screen in Compose inside a ComposeView and switches between two screens through
 * the shared naviIndex state. Screen 0 is a landing page with the manifest logo, title, subtitle,
 * a get-started button, a footer image and a login button. Screen 1 is a department list with a
 * search bar, a sort button and a lazy list. Search and sort both clear the view model's
 * departmentsList and call loadDepartments to fill it again, and tapping a card records a favorite
 * and hands off to allInOneLogin on the host. Every use of mAct casts it to ManifestActivity, so
 * the fragment only works when hosted by that activity.
 */
package com.norvario.core.features.all_in_one

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.viewModelProviderFactoryOf

/* All In One Fragment */
class AllInOneFragment: OCVFragment() {

    /**
     * This is assigned inside setContent on every composition, and every later use dereferences it
     * with !!. Click and switch callbacks therefore rely on composition having run first. Because
     * viewModel is called with a fixed key, each composition gets back the same stored instance.
     */
    var vm: AllInOneViewModel? = null

    /**
     * A value of 0 shows the landing screen and 1 shows the department list; any other value draws
     * nothing. Being MutableState, writing it recomposes setContent. It lives on the fragment
     * rather than in remember, so it keeps its value after the composition is disposed.
     */
    var naviIndex = mutableStateOf(0)

    /**
     * While true, each favorite card shows a red minus button beside it. Tapping a department card
     * in the list resets it to false. The fragment itself is passed to locationListItems and
     * onFavoriteEditClick, so those can reach this state too.
     */
    var newEditFlag = mutableStateOf(false)


    /* Create method for the fragment creator */
    companion object {

        /* New Instance Companion */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            // The coordinator activity is attached before the arguments bundle is set. The OCVArgs
            // are stored as a Serializable under the key "args".
            val fragment: BaseFragment = AllInOneFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.arguments = bundle
            return fragment
        }
    }

    /* On Create */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        // The view is created from requireContext(), so this must run while the fragment is
        // attached.
        return ComposeView(requireContext()).apply {
            // Disposing on view tree lifecycle destruction ties the composition to the fragment's
            // view lifecycle rather than to window detach. Remembered state such as the search
            // text and sort index is lost when the view is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            // Everything below recomposes whenever a state it reads changes: naviIndex,
            // searchState, sortIndex or the department list.
            setContent {

                /* Set and store view model */
                vm = viewModel<AllInOneViewModel>(key= "AllInOneViewModel",
                    factory = viewModelProviderFactoryOf(AllInOneViewModelCreator(this@AllInOneFragment))
                )

                // The title and subtitle further down read parser.appManifest with !!. So both
                // that manifest and this one must be present before the landing screen is drawn.
                val manifest = (mAct as ManifestActivity).manifest

                /* Stores the current state of the search bar */
                var searchState = remember { mutableStateOf("") }

                /* Stores the sort options for the list */
                val sortItems = arrayOf("Department", "City", "Location")

                /* Stores the current sort index of the department list */
                var sortIndex = remember { mutableStateOf(2) }

                /* List of manifest items */
                val departmentList = vm!!.departmentsList
                
                // While the view model holds a non-null favorites list, every composition forces
                // the list screen. In that case the landing screen is skipped even when naviIndex
                // starts at 0.
                if (vm!!.departmentFavoritesList != null) {
                    naviIndex.value = 1
                }

                /* Show the screen for the current navigation index */
                when (naviIndex.value) {
                    // Landing screen: reached only while naviIndex is 0 and no favorites list
                    // exists.
                    0 -> {

                        // Top-aligned and horizontally centered, so the fixed spacers below set
                        // the vertical rhythm of the page.
                        Column(
                            Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            // The landing page stacks fixed gaps of 25, 25, 75, 25 and 25 dp
                            // between its elements.
                            Spacer(modifier = Modifier.size(25.dp))

                            /* Manifest Logo image */
                            val imageURL = manifest.login?.logoUrl
                            // The safe calls make this null when login, footer or footerImage is
                            // missing.
                            val footerImage = manifest.login?.footer?.footerImage

                            // The logo is drawn only when the URL is neither null nor empty. Coil
                            // loads it asynchronously at 55% of the screen width.
                            if (!imageURL.isNullOrEmpty()) {
                                AsyncImage(
                                    model = imageURL,
                                    contentDescription = "Image for Splash Screen",
                                    modifier = Modifier.fillMaxWidth(0.55f)
                                )
                            }

                            /* Manifest Title Text */
                            Text(
                                (mAct as ManifestActivity).parser.appManifest!!.login?.title ?: "",
                                modifier = Modifier.padding(20.dp),
                                fontSize = 25.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )

                            // Separates the bold title from the subtitle.
                            Spacer(modifier = Modifier.size(25.dp))

                            /* Manifest Subtitle Text */
                            Text(
                                (mAct as ManifestActivity).parser.appManifest!!.login?.subtitle ?: "",
                                fontSize = 15.sp,
                                textAlign = TextAlign.Center
                            )

                            // The widest gap on the page pushes the get-started button well below
                            // the subtitle text.
                            Spacer(modifier = Modifier.size(75.dp))

                            /* Manifest Get Started Text Button */
                            TextButton(
                                onClick = {

                                    /* Go to department select page */
                                    naviIndex.value = 1
                                },
                                modifier = Modifier.fillMaxWidth(0.75f),
                                shape = RoundedCornerShape(20.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    backgroundColor = Color.Black, contentColor = Color.White)
                            ) {

                                /* Text label for the text button */
                                /*
                                Internal Key: AllInOnePublicSearchView -> "PlaceholderText"
                                */
                                Text (  (mAct as ManifestActivity).transactionCoordinator.load("AllInOnePublicSearchView", "PlaceholderText") as String? ?: ""  )
                            }

                            // The get-started button above only sets naviIndex to 1; it loads
                            // nothing itself.
                            Spacer(modifier = Modifier.size(25.dp))

                            /* Footer image */
                            if (!footerImage.isNullOrEmpty()) {
                                // Drawn only for a non-empty footer URL, at a fixed 55 dp square.
                                AsyncImage(
                                    model = footerImage,
                                    contentDescription = "Image for Splash Screen",
                                    modifier = Modifier.size(55.dp)
                                )
                            }

                            // The login button below calls allInOneLogin with two nulls, while
                            // card taps pass a department id.
                            Spacer(modifier = Modifier.size(25.dp))

                            /* Manifest Login Text Button */
                            TextButton(
                                onClick = {

                                    /* Login Button Click */
                                    ((mAct as ManifestActivity)).allInOneLogin(null, null)
                                }
                            ) {

                                /* Text label for the text button */
                                /*
                                Internal Key: AllInOnePublicSearchViewLogin -> "PlaceholderText"
                                */
                                Text (  (mAct as ManifestActivity).transactionCoordinator.load("AllInOnePublicSearchViewLogin", "PlaceholderText") as String? ?: ""  )
                            }

                            // A divider at 30% width closes the landing page under the login
                            // button.
                            Divider(modifier = Modifier.fillMaxWidth(0.3f))

                        }
                    }
                    // List screen. On each keystroke the search callback clears departmentsList,
                    // stores the new text, then reloads. It passes the chosen sortIndex only when
                    // the text is empty, and 2 otherwise. For example, with sortIndex 0, typing
                    // "fi" loads with 2, and erasing back to "" loads with 0. The isSearchOnly
                    // argument is cast with as Boolean, so it must be present as a Boolean.
                    1 -> {

                        /* Vertical Column to center all manifest items */
                        Column(
                            Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            /* Basic Spacer 15 */
                            BasicSpacer(15)

                            /* Department Search Bar */
                            SearchBarMain(
                                searchState.value,
                                searchState = {

                                    /* Refresh the list items */
                                    vm!!.departmentsList.clear()

                                    /* Set new searchState data */
                                    searchState.value = it

                                    /*
                                    Sort the list if the searchState is empty
                                    else list is relevance sorted
                                    */
                                    vm!!.loadDepartments(
                                        (mAct as ManifestActivity),
                                        arguments["isSearchOnly"] as Boolean,
                                        searchState.value,
                                        if (searchState.value == "") sortIndex.value else 2
                                    )
                                }
                            )

                             /* Basic Spacer 5 */
                            BasicSpacer(5)

                            // The sort callback clears the list and advances the index modulo 3.
                            // Starting from the remembered 2 ("Location"), taps go 2→0→1→2. It
                            // reloads with an empty query whatever text is currently shown in the
                            // search bar.
                            Row(
                                Modifier.fillMaxWidth(0.9f),
                                Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {

                                /* Sort By Enum Button */
                                SortByEnumButton(
                                    sortItems,
                                    sortIndex.value,
                                    increment = {

                                        /* Refresh the list items */
                                        vm!!.departmentsList.clear()

                                        /* Increment the sort index, wrapping back to the first item */
                                        sortIndex.value = (sortIndex.value + 1) % sortItems.size

                                        vm!!.loadDepartments(
                                            (mAct as ManifestActivity),
                                            arguments["isSearchOnly"] as Boolean,
                                            "",
                                            sortIndex.value
                                        )
                                    }
                                ) 

                                /* Basic Spacer 5 */
                                BasicSpacer(5)
                            }

                            // departmentList is the view model's SnapshotStateList, so clearing
                            // and refilling it recomposes this list. The current sort index and
                            // search text are forwarded so items can be laid out for the active
                            // mode.
                            LocationManifestList(departmentList, sortIndex.value, arguments["isSearchOnly"] as Boolean, searchState.value)

                            /* Basic Spacer 5 */
                            BasicSpacer(5)
                        }
                    }
                }
            }
        }
    }

    /* List for the app manifest */
    @Composable
    fun LocationManifestList(
        locations: SnapshotStateList<AllInOneDepartment>,
        sortIndex: Int,
        isSearchOnly: Boolean,
        searchState: String
    ) {

        /* Stores the first unfavorited item index */
        var firstUnfavoriteItem: Int? = null

        /* Find the index of the first unfavorited element */
        run loop@{
            // run with the loop@ label lets return@loop leave the whole block, ending
            // forEachIndexed at the first match. For favorite flags true, true, false, false the
            // result is 2. For an empty list or an all-favorite list it stays null.
            locations.forEachIndexed { index, dept ->

                if (dept.isFavorite.value == false) {

                    // Only the first non-favorite index is kept, because the return right after
                    // stops the scan.
                    firstUnfavoriteItem = index
                    // The return exits the run block, not LocationManifestList, so the LazyColumn
                    // below is still emitted.
                    return@loop
                }
            }
        }
        /* Placeholder text when search only mode has no favorites and no search */
        if (isSearchOnly && searchState == "" && locations.none { it.isFavorite.value }) {

            // Shown only in search-only mode with an empty query and no favorites. The LazyColumn
            // is still composed after it.
            Box(
                modifier = Modifier.fillMaxHeight().fillMaxWidth(0.9f),
                contentAlignment = Alignment.Center
            ) {

                // The loaded value is cast to String?, so null falls back to the empty string. A
                // value of any other type would throw on the cast.
                Text (text = (mAct as ManifestActivity).transactionCoordinator.load("AllInOnePublicSearchOnly", "PlaceholderText") as String? ?: "",
                    fontSize = 22.sp, textAlign = TextAlign.Center)
            }

        }

        // The items come from locationListItems, which receives the split index, the list, this
        // fragment, the sort index, the mode flag and the query.
        LazyColumn(horizontalAlignment = Alignment.CenterHorizontally) {

            /* Lazy column for all elements */
            locationListItems(
                firstUnfavoriteItem,
                locations,
                this@AllInOneFragment,
                sortIndex,
                isSearchOnly,
                searchState
            )
        }
    }

    /* Manifest card view */
    @Composable
    fun LocationManifestCard(deptClass: AllInOneDepartment) {

        /* Basic Spacer 15 */
        BasicSpacer(15)

        /* Box for styling the class card under or above the image */
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .background(Color.White)
                .fillMaxWidth(0.9f)
                .clickable {

                    /* Hide keyboard on screen change */
                    mAct.hideKeyboard()

                    /* Reset new edit bool */
                    newEditFlag.value = false

                    /* Favorite the department */
                    deptClass.isFavorite.value = true

                    /* Add favorite to local cache */
                    vm!!.addFavoriteToCache((mAct as ManifestActivity), deptClass)

                    /* Perform view change to manifest view */
                    ((mAct as ManifestActivity)).allInOneLogin(deptClass.id, deptClass)
                }
                .padding(6.dp),
            contentAlignment = Alignment.TopStart
        ) {

            /* Row to align all manifest items */
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {

                /* Line card Info Section */
                Column(
                    modifier = Modifier.weight(0.75f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    /* Department Title */
                    Text(deptClass.title,
                        Modifier.padding(5.dp),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )

                    /* Department Subtitle */
                    Text(deptClass.subtitle,
                        Modifier.padding(5.dp),
                        color = Color.DarkGray,
                        fontSize = 16.sp
                    )

                    /* Formatted Distance */
                    Text(deptClass.formattedDistance.toString() + " miles away",
                        Modifier.padding(5.dp),
                        color = Color.DarkGray,
                        fontSize = 16.sp
                    )
                }

                /* Department or location image */
                deptClass.image?.let {

                    /* Asynchronous Image */
                    AsyncImage(
                        model = it,
                        contentDescription = "Image for " + deptClass.title,
                        Modifier.fillMaxHeight().weight(0.25f).padding(horizontal=10.dp, vertical=5.dp)
                    )
                }
            }
        }
    }

    /* Manifest card view */
    @Composable
    fun LocationFavoriteManifestCard(deptClass: AllInOneDepartment, sortIndex: Int) {

        /* Basic Spacer 15 */
        BasicSpacer(15)

        // A centered row holds the card. In edit mode it also places the minus button, with 4 dp
        // gaps, to the card's right.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            /* Box for styling the class card under or above the image */
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(15.dp))
                    .background(Color.White)
                    .fillMaxWidth(0.9f)
                    .clickable {

                        /* Hide keyboard on screen change */
                        mAct.hideKeyboard()

                        /* Perform view change to manifest view */
                        ((mAct as ManifestActivity)).allInOneLogin(deptClass.id, null)
                    }
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                /* Row to align all manifest items */
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The star icon with a fixed hex tint marks this card as a favorite, unlike
                    // the plain list card.
                    Icon(
                        painter = painterResource(id = com.norvario.core.R.drawable.ic_star),
                        contentDescription = "star",
                        tint = Color(android.graphics.Color.parseColor("#DECD00"))
                    )

                    // Gap between the star and the department details.
                    BasicSpacer(8)

                    // Stacks the info row and, when push registration applies, a divider and a
                    // switch row under it.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        /* Row to align all manifest items */
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            /* Line card Info Section */
                            Column(
                                modifier = Modifier.weight(0.75f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {

                                /* Department Title */
                                Text(
                                    deptClass.title,
                                    Modifier.padding(5.dp),
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 18.sp
                                )

                                /* Department Subtitle */
                                Text(
                                    deptClass.subtitle,
                                    Modifier.padding(5.dp),
                                    color = Color.DarkGray,
                                    fontSize = 16.sp
                                )

                                /* Formatted Distance */
                                Text(
                                    deptClass.formattedDistance.toString() + " miles away",
                                    Modifier.padding(5.dp),
                                    color = Color.DarkGray,
                                    fontSize = 16.sp
                                )
                            }

                            /* Department or location image */
                            deptClass.image?.let {

                                /* Asynchronous Image */
                                AsyncImage(
                                    model = it,
                                    contentDescription = "Image for " + deptClass.title,
                                    modifier = Modifier.fillMaxHeight().weight(0.25f).padding(horizontal=10.dp, vertical=5.dp)
                                )
                            }
                        }

                        // This is evaluated on every recomposition of the card. The push section
                        // exists only while it returns true for this department.
                        if (vm!!.checkPushRegistration((mAct as ManifestActivity), deptClass)) {

                            // A 1 dp black line, inset 5 dp on each side, separates the department
                            // info from the push control.
                            Divider(modifier = Modifier.padding(horizontal = 5.dp),
                                color = Color.Black, thickness = 1.dp)

                            // A right-arranged row that holds the push label and its toggle.
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.End,
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // As the only weighted child, the label takes all the width the
                                // switch does not need, which pushes the switch to the end.
                                Text("Push Notifications", Modifier.weight(0.8f))

                                // With a single department argument, this resolves to the
                                // fragment's own Switch overload below, not the Material Switch.
                                Switch(deptClass)
                            }
                        }
                    }
                }
            }

            // onFavoriteEditClick is called here during composition. Its result is what clickable
            // runs on tap, built with this department, the fragment and the sort index.
            if (newEditFlag.value) {

                // A 4 dp gap on each side keeps the minus button off the card and the screen edge.
                BasicSpacer(4)

                /* Edit State Minus Button */
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .size(25.dp)
                        .background(Color.Red)
                        .clickable(onClick = onFavoriteEditClick(deptClass, this@AllInOneFragment, sortIndex)
                        ),
                    contentAlignment = Alignment.Center
                ) {

                    // A white minus sign centered on the 25 dp red circle.
                    Text("-", color = Color.White)
                }

                // Trailing gap that matches the one before the button.
                BasicSpacer(4)
            }
        }
    }

    /* Department search bar element located at top */
   @Composable
   fun SearchBarMain(
       value: String = "",
       searchState: (String) -> Unit
   ) {

        /* Get the local keyboard controller */
        val keyboardController = LocalSoftwareKeyboardController.current

        // onValueChange is the caller's callback itself, so every keystroke triggers the
        // clear-and-reload in the list screen. The Done key runs the action from onSearchAction,
        // remembered per keyboard controller. The label text falls back to "" when the loaded
        // value is null.
        TextField(
            value = value,
            onValueChange = searchState,
            modifier = Modifier.fillMaxWidth(0.9f).shadow(10.dp),
            /*
            Internal Key: AllInOnePublicSearchView -> "SearchTitle"
            */
            label = {Text ( (mAct as ManifestActivity).transactionCoordinator.load("AllInOnePublicSearchView", "SearchTitle") as String? ?: "" )},
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "Search for departments and location",
                    modifier = Modifier.size(27.dp)
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = remember(keyboardController) { onSearchAction(keyboardController) }
            ),
            maxLines = 1,
            shape = RoundedCornerShape(10.dp),
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = MaterialTheme.colors.onPrimary,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor =  Color.Transparent
            )
        )
    }

    /* Department sort by enum button */
    @Composable
    fun SortByEnumButton(sortItems: Array<String>, sortIndex: Int, increment: () -> Unit) {

        // The click handler is built by sortByEnumClick from increment. It is cached until a
        // different increment instance is passed in.
        TextButton(onClick = remember(increment) { sortByEnumClick(increment) }) {

            // The label is produced from the sort names and the current index, which runs from 0
            // to 2.
            sortByEnumLabel(sortItems, sortIndex)
        }
    }

    /**
     * This overload takes only a department, so calls with one argument reach it. The named
     * checked/onCheckedChange call inside still resolves to the Material Switch.
     */
    @Composable
    fun Switch(dept: AllInOneDepartment) {

        // The position shown always comes from dept.isPushRegistered, so the switch moves only
        // when that state changes. The callback's argument is the requested new position: true
        // registers and false unregisters.
        Switch(
            checked = dept.isPushRegistered.value,
            onCheckedChange = {

                if(it) {

                    // The switch was turned on: register this department for push through the view
                    // model and host activity.
                    vm!!.addPushRegistration((mAct as ManifestActivity), dept)

                } else {

                    // The switch was turned off: remove this department's push registration.
                    vm!!.removePushRegistration((mAct as ManifestActivity), dept)
                }
            }
        )
    }

    /**
     * The gap is square: size dp both wide and high.
     */
    @Composable
    fun BasicSpacer(size: Int) {
        // Because both dimensions are set, the same call works as a vertical gap in a Column or a
        // horizontal gap in a Row.
        Spacer(modifier = Modifier.size(size.dp))
    }

    /* Click action for the fragment */
    override fun onClick(view: View?) {}

    /* On View inflated */
    override fun onViewInflated() {}

    /* Layout ID for the fragment */
    override fun setLayoutID() {}
}
