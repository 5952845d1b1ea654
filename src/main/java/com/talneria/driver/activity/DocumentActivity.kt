/*
 * Lists the driver's uploaded documents, or those of a chosen vehicle, fetched with an
 * authenticated Volley GET. Each response can fill the vehicle spinner, then replaces the
 * adapter's list and toggles the empty-state layout. The chips, the spinner, swipe-to-refresh and
 * the token retry all go back through getUploadedDocData. Tapping a row opens a full-screen
 * carousel over docList that starts at that row. A 401 saves the request's type and vehicle id in
 * a tagged JSON object so refreshTokenResponse can repeat the same fetch.
 */
package com.talneria.driver.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synnapps.carouselview.CarouselView
import com.talneria.driver.DriverApplication
import com.talneria.driver.Helper.SharedHelper
import com.talneria.driver.R
import com.talneria.driver._base.BaseActivity
import com.talneria.driver.model.user_doc.UserDoc
import com.talneria.driver.model.user_doc.UserVehicle
import java.util.HashMap
import org.json.JSONObject

class DocumentActivity : BaseActivity(), IRvItemClick, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set by every successful fetch and read by setupSlider. Rows only appear once a response has
     * arrived, so a tap always finds it set.
     */
    lateinit var docList: List<UserDoc>
    lateinit var adapter: DocAdapter
    /**
     * Vehicle id chosen in the spinner. It stays null until a response lists at least one vehicle,
     * and while it is null the vehicle chip and a vehicle refresh fetch nothing.
     */
    private var vehicleId: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_document)
        super.onCreate(savedInstanceState)
        // Pull-to-refresh lands in onRefresh, which reloads whichever chip is checked.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)
        setupRv()
        // The first load asks for driver documents, and its response also fills the vehicle
        // spinner.
        getUploadedDocData("driver")

        findViewById<RelativeLayout>(R.id.lay_doc_full_outside).setOnClickListener {
            findViewById<RelativeLayout>(R.id.lay_doc_full_outside).visibility=View.GONE
        }
        findViewById<Chip>(R.id.chip_driver).setOnClickListener {
            findViewById<LinearLayout>(R.id.lay_spinner).visibility=View.GONE
            getUploadedDocData("driver")
        }

        // Shows the spinner and, if a vehicle id is already known, reloads that vehicle's
        // documents; otherwise only the spinner appears.
        findViewById<Chip>(R.id.chip_vehicle).setOnClickListener {
            findViewById<LinearLayout>(R.id.lay_spinner).visibility=View.VISIBLE
            vehicleId?.let{
                getUploadedDocData("vehicle",it)
            }

        }

        findViewById<AppCompatImageView>(R.id.img_close_slider).setOnClickListener {
            findViewById<RelativeLayout>(R.id.lay_doc_full_outside).visibility=View.GONE
        }
    }

    private fun setupVehicleSpinner(response: JSONObject) {
        // The vehicle list is filled only while no vehicle has been selected yet
        if (vehicleId.isNullOrEmpty()) {
                // Gson needs a TypeToken to know the element type of the generic list.
                val type = object : TypeToken<List<UserVehicle>?>() {}.type
                val vehicleList: List<UserVehicle> =
                    Gson().fromJson(response.getJSONArray("vehicles").toString(), type)
                // name and ids are parallel arrays, so a spinner position indexes both: position 1
                // selects ids[1].
                val name = arrayOfNulls<String>(vehicleList.size)
                val ids = arrayOfNulls<String>(vehicleList.size)
                for (index in vehicleList.indices) {
                    name[index]=vehicleList[index].name
                    ids[index] = vehicleList[index].id
                    val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, name)
                    findViewById<Spinner>(R.id.spinner_vehicle_list).adapter = adapter
                }

                // Preselecting the first vehicle gives the vehicle chip an id to load. Once
                // vehicleId is set, later responses skip this whole block, so the spinner keeps
                // its first list.
                ids.firstOrNull()?.let{
                    vehicleId=it
                }


                //Spinner Listener
                findViewById<Spinner>(R.id.spinner_vehicle_list)?.let{
                    // Each selection stores the chosen vehicle's id and reloads that vehicle's
                    // documents.
                    it.onItemSelectedListener= object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long,
                        ) {
                            vehicleId=ids[position]
                            vehicleId?.let{vId-> getUploadedDocData("vehicle",vId) }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                    }

                }

        }

    }

    private fun setupRv() {
        // The adapter starts with a null list, so the RecyclerView shows no rows until a response
        // arrives.
        adapter = DocAdapter(this, this, null)
        findViewById<RecyclerView>(R.id.recycler_view_doc).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_doc).adapter = adapter
    }

    /**
     * For driver documents an empty vehicleId is sent in the query.
     */
    private fun getUploadedDocData(type: String, vehicleId:String=""){
        // Both listeners dismiss this loader, so it closes whether the fetch succeeds or fails.
        progressLoader.show()
        val url = "https://rideapp.example/api/provider/fetchdocs/" + "?type=$type&vehicle_id=$vehicleId"
        val docListener = Response.Listener<JSONObject> {
            stopRefresh()
            progressLoader.dismiss()
            // Runs before the documents are parsed, so the spinner setup does not depend on the
            // document list.
            setupVehicleSpinner(it)
            val type = object : TypeToken<List<UserDoc>?>() {}.type
            docList =
                Gson().fromJson(it.getJSONArray("documents").toString(), type)
            // The adapter and setupSlider share this same list, so row positions match carousel
            // pages.
            adapter.dataList = docList
            adapter.notifyDataSetChanged()

            // An empty documents array shows the no-document layout instead of a blank list.
            if (docList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.lay_no_doc).visibility=View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.lay_no_doc).visibility=View.GONE
            }
        }
        // General error response
        val errorListener = Response.ErrorListener { error ->
            stopRefresh()
            progressLoader.dismiss()
            val json: String
            val response = error.networkResponse
            var errorObj: JSONObject? = null
            // Only errors that carry a response body are mapped by status code. The body is parsed
            // as JSON before the status is checked, so a body that is not JSON ends in the outer
            // catch whatever the status.
            if (response != null && response.data != null) {
                try {
                    json = String(response.data)
                    errorObj = JSONObject(json)
                    when (response.statusCode) {
                        // For 400, 405 and 500 the server's message field is shown, with a generic
                        // text if the field is missing.
                        400, 405, 500 -> try {
                            displayMessage(errorObj.getString("message"))
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                        // UnAuthorised
                        401 -> {
                            // The tag and the original arguments let refreshTokenResponse replay
                            // this exact request, for example type vehicle with vehicle_id 7.
                            val tokenObj = JSONObject().put("tag", "GET_DOC")
                                .put("type", type).put("vehicle_id", vehicleId)
                            refreshAccessToken(tokenObj)
                        }
                        422 -> {
                            // For 422 the raw body goes through DriverApplication.trimMessage, and
                            // an empty or null result falls back to the retry prompt.
                            val message = DriverApplication.trimMessage(String(response.data))
                            if (message != "" && message != null) {
                                displayMessage(message)
                            } else {
                                displayMessage(getString(R.string.please_try_again))
                            }
                        }
                        503 -> displayMessage(
                            getString(R.string.server_down)
                        )
                        else -> displayMessage(
                            getString(R.string.please_try_again)
                        )
                    }
                } catch (e: Exception) {
                    displayMessage(getString(R.string.something_went_wrong))
                }
            } else if (error is NoConnectionError) {
                displayMessage(getString(R.string.oops_connect_your_internet))
            } else if (error is NetworkError) {
                displayMessage(getString(R.string.oops_connect_your_internet))
            } else if (error is TimeoutError) {
                // Any other error without a body shows no message.
                displayMessage(getString(R.string.please_try_again))
            }
        }
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null,
            docListener, errorListener) {

            // Volley asks for headers when it sends the request, so the access token is read from
            // SharedHelper for each new request, including a replay after a 401.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers =
                    HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] =
                    "Bearer " + SharedHelper.getKey(this@DocumentActivity, "access_token")
                return headers
            }
        }
        // The request runs asynchronously on the application's shared queue, and Volley delivers
        // both listeners on the main thread.
        DriverApplication.getInstance().addToRequestQueue(jsonRequest)

    }

   /**
    * Tags other than GET_DOC are ignored. The stored vehicle_id is an empty string for driver
    * documents, so the replay sends the same query as the first attempt.
    */
   override fun refreshTokenResponse(tokenObj : JSONObject){
      if (tokenObj.get("tag")=="GET_DOC"){
          val type=tokenObj.getString("type")
          val vehicleId=tokenObj.getString("vehicle_id")
          getUploadedDocData(type,vehicleId)
      }
   }

    override fun getToolbarTitle(): String {
        return getString(R.string.document)
    }


    /**
     * The tapped row's adapter position becomes the carousel's start page.
     */
    override fun rvItemClick(position: Int) {
        setupSlider(position)
    }

    /**
     * Reloads the list for the checked chip; a vehicle reload also needs a known vehicleId.
     */
    override fun onRefresh() {
        if (findViewById<Chip>(R.id.chip_driver).isChecked){
            getUploadedDocData("driver")
        }else{
            vehicleId?.let{
                getUploadedDocData("vehicle",it)
            }

        }
    }

    /**
     * Called from both listeners so the pull-to-refresh indicator stops on success and on failure.
     */
    private fun stopRefresh(){
        if (findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing){
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing=false
        }
    }

    /**
     * Needs docList to have been set by a fetch, and it maps carousel pages one to one onto its
     * entries.
     */
    fun setupSlider(docPos:Int){
        findViewById<RelativeLayout>(R.id.lay_doc_full_outside).visibility=View.VISIBLE
        // Capturing the list here keeps the view listener on this call's list even if a later
        // fetch replaces docList.
        val docSlideList=docList
        findViewById<CarouselView>(R.id.carouselView_doc).setCurrentItem(docPos)
        // Each page inflates the onboarding item layout, loads the document's image and hides that
        // layout's heading and description.
        findViewById<CarouselView>(R.id.carouselView_doc).setViewListener {
            val doc=docSlideList[it]
            val customView = layoutInflater.inflate(R.layout.item_onboarding, null)
            Glide.with(this).load(doc.url).placeholder(getDrawable(R.drawable.doc_placeholder)).into(customView.findViewById<AppCompatImageView>(R.id.img_onboard))
            customView.findViewById<AppCompatTextView>(R.id.tv_onboard_heading).visibility=View.GONE
            customView.findViewById<AppCompatTextView>(R.id.tv_onboard_desc).visibility=View.GONE
            return@setViewListener customView
        }

        // The page count comes from the captured list, for example 3 documents give pages 0 to 2.
        // docPos is then applied again once those pages exist.
        findViewById<CarouselView>(R.id.carouselView_doc).setPageCount(docSlideList.size);
        findViewById<CarouselView>(R.id.carouselView_doc).setCurrentItem(docPos)
    }
}
