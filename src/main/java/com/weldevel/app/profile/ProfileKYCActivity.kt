/*
 * Drives the identity-document screen where the user uploads a profile picture and the front and
 * back of a driving licence, then watches their verification status. Each upload tile's button
 * saves the chosen document type in preferences and opens a custom camera, the image chooser or
 * the system camera. The results come back through onActivityResult and onImageSelected, which
 * read that saved type back and pass the image file to the presenter. The presenter, view model
 * and repository are built once in onCreate. Their status stream and per-document stream redraw
 * the header, the reward banner and each tile, and keep the last settled copy of each document in
 * preferences.
 */
package com.weldevel.app.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.crashlytics.android.Crashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.weldevel.app.R
import com.weldevel.app.camera.FallbackCameraActivity
import com.weldevel.app.extras.AppController
import com.weldevel.app.profile.api.DocumentType
import com.weldevel.app.profile.model.WeldeVelRepository
import com.weldevel.app.profile.model.ProfileDocument
import com.weldevel.app.profile.model.UploadState
import com.weldevel.app.profile.model.UserDocumentStatus
import com.weldevel.app.profile.presenter.ProfilePresenter
import com.weldevel.app.profile.presenter.ProfilePresenterImpl
import com.weldevel.app.profile.viewModel.ProfileViewModel
import com.weldevel.app.profile.view.DocumentStatusView
import com.weldevel.app.profile.view.DocumentUploadView
import com.weldevel.app.utils.ContactUsHelper
import com.weldevel.app.utils.FilePathResolver
import com.weldevel.app.utils.ImageChooser
import com.weldevel.app.utils.NetworkUtils
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.views.MessageBar
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import de.keyboardsurfer.android.widget.crouton.Crouton
import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Implements the chooser's select callback, so images picked through mImageChooser arrive in
 * onImageSelected after onActivityResult forwards the chooser's request codes to it.
 */
class ProfileKYCActivity : AppCompatActivity(), ImageChooser.OnImageSelectListener {
    /**
     * All three lateinit fields are assigned only in setupDependencies. Any observer, click
     * listener or receiver that touches them before onCreate has run it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var weldeVelRepository: WeldeVelRepository
    lateinit var profileViewModel: ProfileViewModel
    lateinit var profilePresenter: ProfilePresenter
    /**
     * Created in onCreate and dereferenced with !! in the camera, result and permission paths, so
     * those paths depend on onCreate having run.
     */
    private var mImageChooser: ImageChooser? = null
    /**
     * Comes from the "first_time" extra and is read only by onBackPressed. The parameter of the
     * same name in updateLayoutForStatus shadows it.
     */
    private var firstTime: Boolean = false
    /**
     * Stays null unless the "profile_boolean" extra matches one of the four values handled in
     * onCreate. The upload analytics map then receives the text "null" through toString().
     */
    var sourceType: String? = null
    /**
     * Created lazily by findViewCache and keyed by view id.
     */
    private var viewCache : HashMap<Int, View?> ? = null

    /**
     * These three local request codes, together with the chooser's, crop and full-image codes,
     * decide which blocks of onActivityResult run.
     */
    private val galleryRequestCode = 1001
    private val cameraRequestCode = 1002
    private val customCameraRequestCode = 5000

    // Any incentive broadcast triggers a fresh status check
    private val incentiveReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            profilePresenter.checkStatus()
        }
    }
    /**
     * Used only by openGallery. The result comes back under galleryRequestCode and is resolved to
     * a file path there.
     */
    private fun createGetContentIntent(): Intent {
        // Implicitly allow the user to select a particular kind of data
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    /**
     * Uses only the first chosen image. The document type comes from the "currentPicDocumentType"
     * preference written by the upload listener. An empty list, a null path, a missing preference
     * or an unknown type name all throw inside the try. They land in the generic Exception branch,
     * because none of them is an IllegalStateException or FileNotFoundException. If the file does
     * not exist, nothing is uploaded and no message appears.
     */
    override fun onImageSelected(list: MutableList<ChosenImage>?) {
        try {
            val imagePath = list?.get(0)?.originalPath
            val image = File(imagePath)
            if (image.exists()) {
                val pickedFile = Prefs.getString("currentPicDocumentType", null)
                val selectedDocType = DocumentType.valueOf(pickedFile!!)

                // This overload takes the type and a path. The camera and gallery flows instead
                // use the overload that takes a File, the activity and a flag.
                profilePresenter.uploadDocument(selectedDocType, image.absolutePath)
            }
        } catch (e: java.lang.IllegalStateException) {
            MessageBar.with(this)
                    .setTitle("Error in uploading")
                    .setMessage("Kindly upload doc in image format only.")
                    .show()
        } catch (ex: FileNotFoundException) {
            MessageBar.with(this)
                    .setTitle("Error in uploading")
                    .setMessage("Not enough memory space. Kindly free up some space.")
                    .show()
        } catch (e: Exception) {
            // The generic handler must stay last. The two narrower catches above it only run
            // because they come first.
            e.printStackTrace()
            MessageBar.with(this)
                    .setTitle("Error in uploading")
                    .setMessage("Sorry, something went wrong. Try after sometime. Call " + Prefs.getString("customer_care_mobile", "") + " for help.")
                    .show()
        }

    }

    /**
     * Order matters here. setContentView must come before any findViewCache call, and
     * setupDependencies must come before setupObservers, setupUploadViews and checkStatus, since
     * all of them use the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_kyc_revamped)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        firstTime = intent.getBooleanExtra("first_time", false)

        mImageChooser = ImageChooser(this)
        // Requests storage write permission with code 101. onRequestPermissionsResult forwards
        // only code 1900 to the chooser, so this answer is not passed on.
        if (ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@ProfileKYCActivity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
        }

        // Installs a VM policy built with no detections, replacing whatever VM policy was active
        // for the process.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        setupDependencies()
        setupObservers()
        setupUploadViews()

        (findViewCache(R.id.call_us_cta) as TextView).text = FirebaseRemoteConfig.getInstance().getString("contact_us_title")
        findViewCache(R.id.call_us_cta)!!.setOnClickListener {
            ContactUsHelper.callCustomerCare(this@ProfileKYCActivity, "2.13.8", "")
        }

        // Runs after setupObservers, so the LiveData observer and the document subscription are
        // already attached when the presenter starts.
        profilePresenter.checkStatus()

        // Each of the four known values sends the same "Profile Visit" and "af_kyc_clicked" events
        // with a source label and stores that label in sourceType. For example, "snack_bar"
        // becomes "SnackBar". Any other value or a missing extra tracks nothing.
        val actionSource = intent?.getStringExtra("profile_boolean")
        if (actionSource == "sidebar_profile") {
            AppController.getAnalyticsHelper().track("Profile Visit", mapOf("source" to "Sidebar"))

            AppController.getAppsFlyerHelper().track("af_kyc_clicked", mapOf("source" to "Sidebar"))
            sourceType = "Sidebar"
        } else if (actionSource == "Signup") {
            AppController.getAnalyticsHelper().track("Profile Visit", mapOf("source" to "Signup"))

            AppController.getAppsFlyerHelper().track("af_kyc_clicked", mapOf("source" to "Signup"))
            sourceType = "Signup"
        } else if (actionSource == "Booking") {
            AppController.getAnalyticsHelper().track("Profile Visit", mapOf("source" to "Booking"))

            AppController.getAppsFlyerHelper().track("af_kyc_clicked", mapOf("source" to "Booking"))
            sourceType = "Booking"
        } else if (actionSource == "snack_bar") {
            AppController.getAnalyticsHelper().track("Profile Visit", mapOf("source" to "SnackBar"))

            AppController.getAppsFlyerHelper().track("af_kyc_clicked", mapOf("source" to "SnackBar"))
            sourceType = "SnackBar"
        }
        // Disabling the button first blocks a second tap while finish is in progress.
        findViewCache(R.id.close_cta)!!.setOnClickListener {
            findViewCache(R.id.close_cta)!!.isEnabled = false
            finish()
        }
    }

    /**
     * The view model and presenter share the single repository instance created here.
     */
    private fun setupDependencies() {
        weldeVelRepository = WeldeVelRepository(this.application)
        profileViewModel = ProfileViewModel(weldeVelRepository)
        profilePresenter = ProfilePresenterImpl(profileViewModel, weldeVelRepository)
    }

    @SuppressLint("CheckResult")
    private fun setupObservers() {
        // The returned subscription is not kept, which is why the lint check is suppressed. Only
        // the three listed types are queried. Every emitted document is handed to
        // updateDocumentView on the main thread, so any list that is emitted redraws those tiles.
        weldeVelRepository.fetchDocumentStatus()
                .checkStatus(arrayOf(DocumentType.PROFILE_PIC.name, DocumentType.DL_FRONT.name, DocumentType.DL_BACK.name))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    data?.forEach {
                        Log.d("Incentive", "Doc status changed due to checkStatus call in receiver")
                        updateDocumentView(it)
                    }
                }

        // Bound to this activity's lifecycle, so updates are delivered only while it is at least
        // started and stop after it is destroyed.
        profileViewModel.statusLiveData.observe(this, Observer {
            it?.let { documentStatus ->
                Crouton.cancelAllCroutons()

                // The two "requesting" states mean the check is still in flight. Only other states
                // update the analytics user attributes below.
                val isStatusResolved = documentStatus != UserDocumentStatus.requestingFirstTime &&
                        documentStatus != UserDocumentStatus.requestingPostUpload
                (findViewCache(R.id.document_status_view) as DocumentStatusView).setDocumentStatus(documentStatus)
                // Compares names ignoring case. For example, a stored "PENDING" against the status
                // pending counts as unchanged, so "profile_status_changed" is set to false. The
                // flag becomes true only when the stored name differs, and the new name is then
                // stored.
                if (!Prefs.getString("user_doc_status", "").equals(documentStatus.name, true)) {
                    Prefs.putString("user_doc_status", documentStatus.name)
                    Prefs.putBoolean("profile_status_changed", true)
                } else {
                    Prefs.putBoolean("profile_status_changed", false)
                }
                // Always called with false first, which hides the reward layout. Only the verified
                // branch below calls it again with true.
                updateLayoutForStatus(false, documentStatus)
                if (isStatusResolved) {
                    // Used as a statement with no else branch, so statuses other than these three
                    // change no user attribute.
                    when (documentStatus) {
                        UserDocumentStatus.pending -> {
                            val map = HashMap<String, Any>()
                            map["Profile Status"] = "Pending verification"
                            AppController.getAnalyticsHelper().setUserAttributes(map)
                        }
                        UserDocumentStatus.verified -> {
                            val map = HashMap<String, Any>()
                            map["Profile Status"] = "Verified"
                            AppController.getAnalyticsHelper().setUserAttributes(map)
                            updateLayoutForStatus(true, documentStatus)
                        }
                        UserDocumentStatus.rejected -> {
                            val map = HashMap<String, Any>()
                            map["Profile Status"] = "Rejected"
                            AppController.getAnalyticsHelper().setUserAttributes(map)
                        }
                    }

                }
            }
        })
    }

    /**
     * The firstTime parameter here is not the field. It is true only when called from the verified
     * branch.
     */
    private fun updateLayoutForStatus(firstTime: Boolean, status: UserDocumentStatus) {
        when (status) {
            // The header group shows for these three settled statuses. Every other status shows
            // the points banner instead.
            UserDocumentStatus.pending, UserDocumentStatus.verified, UserDocumentStatus.rejected -> {
                updateHeaderVisibility(true)
            }
            else -> {
                updateHeaderVisibility(false)
            }
        }

        // The DL-front tile is re-anchored either below the reward layout, when the congratulatory
        // flag is set, or below the status view. Then requestLayout applies the new constraint.
        // The flag is cleared in onStop.
        if (firstTime) {
            if (Prefs.getBoolean("shouldShowCongratulatoryLayout", false)) {
                findViewCache(R.id.reward_layout)!!.visibility = View.VISIBLE
                findViewCache(R.id.reward_done_group)!!.visibility = View.VISIBLE

                (findViewCache(R.id.kyc_dlFrontDocUploadView)!!.layoutParams as ConstraintLayout.LayoutParams).topToBottom = findViewCache(R.id.reward_layout)!!.id
                findViewCache(R.id.kyc_dlFrontDocUploadView)!!.requestLayout()
            } else {
                findViewCache(R.id.reward_done_group)!!.visibility = View.GONE
                findViewCache(R.id.reward_layout)!!.visibility = View.GONE

                (findViewCache(R.id.kyc_dlFrontDocUploadView)!!.layoutParams as ConstraintLayout.LayoutParams).topToBottom = findViewCache(R.id.document_status_view)!!.id
                findViewCache(R.id.kyc_dlFrontDocUploadView)!!.requestLayout()
            }
        } else {
            findViewCache(R.id.reward_layout)!!.visibility = View.GONE
        }
    }

    /**
     * Runs on every status update and sets the click listeners again each time. Each
     * setOnClickListener call replaces the view's previous listener, so they do not pile up.
     */
    private fun updateHeaderVisibility(isStatusSet: Boolean) {
        if (isStatusSet) {
            findViewCache(R.id.kyc_50_points_layout)!!.visibility = View.GONE
            findViewCache(R.id.content_header_group)!!.visibility = View.VISIBLE
        } else {
            findViewCache(R.id.kyc_50_points_layout)!!.visibility = View.VISIBLE
            findViewCache(R.id.content_header_group)!!.visibility = View.GONE
        }

        findViewCache(R.id.close_cta_content)!!.setOnClickListener {
            findViewCache(R.id.close_cta)!!.isEnabled = false
            finish()
        }

        (findViewCache(R.id.call_us_cta_content) as TextView).text = FirebaseRemoteConfig.getInstance().getString("contact_us_title")
        findViewCache(R.id.call_us_cta)!!.setOnClickListener {
            ContactUsHelper.callCustomerCare(this@ProfileKYCActivity, "2.13.8", "")
        }

        findViewCache(R.id.call_us_cta_content)!!.setOnClickListener {
            ContactUsHelper.callCustomerCare(this@ProfileKYCActivity, "2.13.8", "")
        }
    }

    /**
     * Each of the three tiles gets its type, an upload listener with isRetry false and an
     * image-tap listener that opens the stored image.
     */
    private fun setupUploadViews() {
        (findViewCache(R.id.kyc_profilePicUploadView) as DocumentUploadView).setDocumentType(DocumentType.PROFILE_PIC)
        (findViewCache(R.id.kyc_profilePicUploadView) as DocumentUploadView).setOnClickUpload(createUploadListener(DocumentType.PROFILE_PIC, false))
        (findViewCache(R.id.kyc_profilePicUploadView) as DocumentUploadView).setOnClickImage(createImageClickListener(DocumentType.PROFILE_PIC))
        (findViewCache(R.id.kyc_dlBackDocUploadView) as DocumentUploadView).setDocumentType(DocumentType.DL_BACK)
        (findViewCache(R.id.kyc_dlBackDocUploadView) as DocumentUploadView).setOnClickUpload(createUploadListener(DocumentType.DL_BACK, false))
        (findViewCache(R.id.kyc_dlBackDocUploadView) as DocumentUploadView).setOnClickImage(createImageClickListener(DocumentType.DL_BACK))
        (findViewCache(R.id.kyc_dlFrontDocUploadView) as DocumentUploadView).setDocumentType(DocumentType.DL_FRONT)
        (findViewCache(R.id.kyc_dlFrontDocUploadView) as DocumentUploadView).setOnClickUpload(createUploadListener(DocumentType.DL_FRONT, false))
        (findViewCache(R.id.kyc_dlFrontDocUploadView) as DocumentUploadView).setOnClickImage(createImageClickListener(DocumentType.DL_FRONT))
    }

    /**
     * Only settled states are written to preferences. Uploading, compressing and error states are
     * skipped, so the saved copy is always the last settled version of that document.
     */
    private fun updateDocumentView(document: ProfileDocument) {
        val uploadState = document.uploadState
        // valueOf throws IllegalArgumentException if the repository returns a type name outside
        // the enum.
        val documentType = DocumentType.valueOf(document.documentType)

        if (uploadState != UploadState.UPLOADING && uploadState != UploadState.UPLOAD_COMPRESSING && uploadState != UploadState.UPLOAD_ERROR) {
            saveDocumentToPrefs(document)
        }

        // An exhaustive when over the enum used as an expression, so adding a DocumentType value
        // breaks compilation here until it is handled.
        val documentView: DocumentUploadView? = when (documentType) {
            DocumentType.DL_FRONT -> {
                findViewCache(R.id.kyc_dlFrontDocUploadView) as DocumentUploadView?
            }
            DocumentType.DL_BACK -> {
                findViewCache(R.id.kyc_dlBackDocUploadView) as DocumentUploadView?
            }
            DocumentType.PROFILE_PIC -> {
                findViewCache(R.id.kyc_profilePicUploadView) as DocumentUploadView?
            }
        }

        documentView?.setDocumentType(documentType)
        // On an upload error the tile falls back to the last saved settled copy and shows a toast.
        // If nothing was saved, the error document itself is shown and no toast appears.
        if (uploadState == UploadState.UPLOAD_ERROR) {
            (loadDocumentFromPrefs(documentType))?.let {
                documentView?.setDocumentData(it)
                Toast.makeText(this, "There was an error in uploading your document. Please try again!", Toast.LENGTH_LONG).show()
                return
            }
        }
        documentView?.setDocumentData(document)
    }

    // Opens the stored document in full screen once it has an image
    private fun createImageClickListener(documentType: DocumentType): View.OnClickListener {
        return View.OnClickListener {
            weldeVelRepository.fetchDocumentStatus()
                    .getDocument(documentType.name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ profileDocument ->
                        if (!TextUtils.isEmpty(profileDocument.imageUrl)) {
                            openFullImage(profileDocument)
                        }
                    }, { e ->
                        if (Fabric.isInitialized()) {
                            Crashlytics.log("Query for document: " + documentType.name + " gave error: " + e.localizedMessage)
                        }
                    })
        }
    }

    /**
     * Verified and rejected documents open read-only, and every other state opens editable. A
     * result with RESULT_OK comes back to onActivityResult under FullImageActivity's edit code,
     * which restarts the upload with isRetry true.
     */
    private fun openFullImage(data: ProfileDocument) {
        val intent = Intent(this, FullImageActivity::class.java)
        intent.putExtra("documentType", data.documentType)
        intent.putExtra("imageUrl", data.imageUrl)

        val map = HashMap<String, Any>()
        map["Document"] = data.documentType
        AppController.getAnalyticsHelper().track("Profile Doc Click", map)

        if (data.uploadState == UploadState.VERIFIED || data.uploadState == UploadState.REJECTED) {
            intent.putExtra("edit_documents", false)
        } else {
            intent.putExtra("edit_documents", true)
        }
        startActivityForResult(intent, FullImageActivity.getEditImageCode())
    }


    /**
     * Without a network only a toast appears. Otherwise the document type is saved to
     * "currentPicDocumentType" before any picker opens. Every result handler reads that preference
     * back, so it is the only link between the tapped tile and the returned image.
     */
    private fun createUploadListener(documentType: DocumentType, isRetry: Boolean): View.OnClickListener {
        return View.OnClickListener {
            if (NetworkUtils.isNetworkAvailable(this@ProfileKYCActivity)) {
                val map = HashMap<String, Any>()
                map["actionSource"] = sourceType.toString()
                map["categoryFor"] = documentType.name
                map["isRetry"] = isRetry
                map["imageFor"] = "KYC"

                Prefs.putString("currentPicDocumentType", documentType.name)
                // The custom camera requires Lollipop or later and the remote flag. On older
                // versions the flag is not read at all.
                val useCustomCamera = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FirebaseRemoteConfig.getInstance().getBoolean("enable_custom_camera_v3")

                } else false

                // The custom camera is not used on x86 devices
                var isEmulatorAbi = false
                // Stops at the first x86 or x86_64 entry. For example, ABIs ["x86_64", "x86"] set
                // the flag on the first item. A list with only ARM entries leaves it false.
                if (useCustomCamera) {
                    val supportedAbis = Build.SUPPORTED_ABIS
                    for (s in supportedAbis) {
                        when (s) {
                            "x86_64" -> {
                                isEmulatorAbi = true
                                break
                            }
                            "x86" -> {
                                isEmulatorAbi = true
                                break
                            }
                        }
                    }
                }

                // Any case that rules out the custom camera falls back to the image chooser.
                if (useCustomCamera && !isEmulatorAbi) {
                    openCustomCamera(documentType, map)
                } else {
                    openOldCamera(documentType, map)
                }
            } else {
                Toast.makeText(this@ProfileKYCActivity,
                        "Please make sure you are connected to the internet before uploading.",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only PROFILE_PIC asks for the front camera. The result is handled by the
     * customCameraRequestCode block, which reads the image path from the "flutterImageUrl" extra.
     */
    private fun openCustomCamera(selectedDoc: DocumentType, map: HashMap<String, Any>) {
        map["isCustomFlow"] = true
        AppController.getAnalyticsHelper().track("Image Capture Initiated", map)

        val flutterIntent = Intent(this, CustomCameraActivity::class.java)
        flutterIntent.putExtra("documentType", selectedDoc.name)
        if (selectedDoc == DocumentType.PROFILE_PIC) {
            flutterIntent.putExtra("shouldOpenFrontCamera", true)
        } else {
            flutterIntent.putExtra("shouldOpenFrontCamera", false)
        }

        startActivityForResult(flutterIntent, customCameraRequestCode)
    }

    /**
     * The chooser's results come back under ImageChooser.PROFILE_PICTURE or DOCUMENT and are
     * passed back to it in onActivityResult.
     */
    private fun openOldCamera(selectedDoc: DocumentType, map: HashMap<String, Any>) {
        map["isCustomFlow"] = false
        AppController.getAnalyticsHelper().track("Image Capture Initiated", map)
        if (selectedDoc == DocumentType.PROFILE_PIC) {
            mImageChooser!!.pickProfilePicture()
        } else {
            mImageChooser!!.pickDocumentImage()
        }
    }

    /**
     * An IOException while creating the temp file is swallowed, and then no camera starts.
     * createImageFile has already stored the file's path, and the camera result handler reads it
     * back.
     */
    fun launchCamera(shouldOpenFrontCamera: Boolean) {
        val file: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            null
        }

        if (file != null) {
            // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
            // matches a declared provider that covers the file's directory.
            val uri = FileProvider.getUriForFile(this, "com.weldevel.app", file)
            Log.v("KYCPhoto", "Path: " + file.absolutePath + ", Uri: " + uri)
            Prefs.putString("photoUploadUri", uri.toString())
            val takePictureIntent: Intent
            // The in-app camera is used either when the global flag is on or when the device brand
            // matches and its own flag is on. In both cases it gets the file path directly instead
            // of a URI.
            if (FirebaseRemoteConfig.getInstance().getBoolean("use_camera_module_gobally")) {
                takePictureIntent = Intent(this, FallbackCameraActivity::class.java)
                takePictureIntent.putExtra("image_path", file.absolutePath)
                takePictureIntent.putExtra("is_front_camera", shouldOpenFrontCamera)
            } else if (Build.BRAND.uppercase().contains("ONEPLUS") && FirebaseRemoteConfig.getInstance().getBoolean("use_camera_module_oneplus")) {
                takePictureIntent = Intent(this, FallbackCameraActivity::class.java)
                takePictureIntent.putExtra("image_path", file.absolutePath)
                takePictureIntent.putExtra("is_front_camera", shouldOpenFrontCamera)
            } else {
                // The facing extras are only hints that a camera app may ignore. If no activity
                // resolves the intent, the method returns without starting anything.
                takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (shouldOpenFrontCamera) {
                    takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                    takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                    takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                }
                takePictureIntent.resolveActivity(packageManager) ?: return
                // At API 18 and below no output URI is given. The KitKat branch of the camera
                // result reads the "data" bitmap extra instead, if present.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                }
            }
            startActivityForResult(takePictureIntent, cameraRequestCode)
        }
    }

    /**
     * Written by createImageFile and read by the camera result flow, so it survives the activity
     * being recreated while the camera is open.
     */
    private fun getUploadedPhotoPath(): String? {
        return Prefs.getString("profileUploadCurrentPhotoPath", null)
    }

    private fun saveUploadedPhotoPath(path: String) {
        Prefs.putString("profileUploadCurrentPhotoPath", path)
    }


    fun openGallery() {
        val intent = createGetContentIntent()
        startActivityForResult(intent, galleryRequestCode)
    }


    /**
     * The blocks below are independent ifs, not else-ifs, so one result can pass through several
     * of them. For example, the camera code sets selectedDoc in the first block and is then
     * handled in the camera block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var selectedDoc: DocumentType? = null
        // Camera, gallery and image chooser results rely on the type saved by the upload listener.
        // valueOf throws if that pref was never written.
        if (requestCode == cameraRequestCode || requestCode == galleryRequestCode || requestCode == ImageChooser.PROFILE_PICTURE || requestCode == ImageChooser.DOCUMENT) {
            val pickedFile = Prefs.getString("currentPicDocumentType", null)
            selectedDoc = DocumentType.valueOf(pickedFile!!)

        }
        // The custom camera result reads the type itself, then decodes the returned file, rotates
        // and crops it, saves it to MediaStore and uploads the resolved path.
        if (requestCode == customCameraRequestCode) {
            val pickedDoc = Prefs.getString("currentPicDocumentType", null)
            val pickedFile = DocumentType.valueOf(pickedDoc!!)

            if (resultCode == Activity.RESULT_OK) {
                val imagePath: String? = data?.getStringExtra("flutterImageUrl")
                if (!TextUtils.isEmpty(imagePath)) {
                    val imageUri = File(imagePath)
                    val bitmap: Bitmap = BitmapFactory.decodeFile(imagePath)
                    var rotate90: Bitmap
                    val matrix = Matrix()
                    if (pickedFile != null) {
                        // The profile picture drops the leftmost 100 columns, then rotates by 270
                        // degrees. For example, a 1000x800 capture keeps columns 100 to 999, a
                        // 900x800 region, which becomes 800x900 after rotation.
                        if (pickedFile == DocumentType.PROFILE_PIC) { //Rotate side way photo
                            matrix.postRotate(270f)
                            val topCrop = 100
                            rotate90 = Bitmap.createBitmap(bitmap, topCrop, 0, bitmap.width - topCrop, bitmap.height, matrix, true)
                        } else { //Rotate side way photo
                            // Documents keep the region starting at x=100 that is width minus 450
                            // wide, then rotate by 90 degrees. For example, width 1000 keeps
                            // columns 100 to 649, a 550-wide strip.
                            matrix.postRotate(90f)
                            val topCrop = 100
                            val bottomCrop = 450
                            rotate90 = Bitmap.createBitmap(bitmap, topCrop, 0, bitmap.width - bottomCrop, bitmap.height, matrix, true)
                        }
                        // The rotated bitmap goes through MediaStore so that getPathFromUri can
                        // turn it back into a file path for the File-based upload.
                        val fileUri = saveBitmapToUri(this, rotate90)
                        val filePath = getPathFromUri(fileUri)
                        val imageFile = File(filePath)
                        // Only this flow passes true as the last argument. The camera and gallery
                        // flows pass false.
                        profilePresenter.uploadDocument(imageFile, this, pickedFile, true)
                    } else {
                        ToastHelper.makeText(this, "There was an error in uploading your image. Please try again!").show();
                    }
                }
            }
        }
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // On KitKat and below, a thumbnail in the "data" extra is saved to MediaStore and its
            // path is used. Otherwise the path saved by createImageFile is used.
            val currentPhotoPath: String? = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (data != null && data.hasExtra("data")) {
                    val bitmap = data.extras?.get("data") as Bitmap
                    val uri = saveBitmapToUri(this, bitmap)
                    getPathFromUri(uri)
                } else {
                    getUploadedPhotoPath()
                }
            } else {
                getUploadedPhotoPath()
            }

            Log.d("IMAGE ANDROID : ", currentPhotoPath)
            // An empty path uploads nothing and shows no message. A path with no saved document
            // type shows the error toast.
            if (!TextUtils.isEmpty(currentPhotoPath)) {
                val imageFile = File(currentPhotoPath)
                if (selectedDoc != null) {
                    profilePresenter.uploadDocument(imageFile, this, selectedDoc, false)

                } else {
                    ToastHelper.makeText(this, "There was an error in uploading your image. Please try again!")
                            .show();
                }
            }
        }
        // FilePathResolver turns the content URI into a file path. An empty path or a missing
        // document type shows a toast. A null URI does nothing.
        if (requestCode == galleryRequestCode) { // Gallery Selection Flow
            if (resultCode == Activity.RESULT_OK) {
                val uri: Uri? = data?.data
                if (uri != null) {
                    val path = FilePathResolver.getFilePath(this, uri)
                    Log.d("KYC-Image", "Gallery Actual Image Path: $path")
                    if (!TextUtils.isEmpty(path) && selectedDoc != null) {
                        val imageUri = File(path)
                        profilePresenter.uploadDocument(imageUri, this@ProfileKYCActivity, selectedDoc, false)
                    } else {
                        Toast.makeText(this, "Couldn't fetch image from gallery. Please try again.", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
        // Image chooser result flow
        if ((requestCode == ImageChooser.PROFILE_PICTURE || requestCode == ImageChooser.DOCUMENT) && resultCode == Activity.RESULT_OK) {
            // Hides the upload button on the matching tile before the chooser processes the
            // result. selectedDoc was set by the first block for these codes.
            val chosenDocumentView = when (selectedDoc) {
                DocumentType.DL_FRONT -> {
                    findViewCache(R.id.kyc_dlFrontDocUploadView) as DocumentUploadView?
                }
                DocumentType.DL_BACK -> {
                    findViewCache(R.id.kyc_dlBackDocUploadView) as DocumentUploadView?
                }
                DocumentType.PROFILE_PIC -> {
                    findViewCache(R.id.kyc_profilePicUploadView) as DocumentUploadView?
                }
                else -> null
            }

            chosenDocumentView?.let {
                val uploadBtn = it.findCachedView(R.id.uploadButton) as Button?
                uploadBtn?.visibility = View.INVISIBLE
            }
            // Request codes PROFILE_PICTURE and DOCUMENT belong to mImageChooser. Their results are
            // forwarded here, and it then calls onImageSelected.
            mImageChooser!!.onActivityResult(requestCode, resultCode, data)
        }
        // Records one of SUCCESS, EMPTY, ERROR or FAILURE. For example, a cancelled crop gives
        // FAILURE with no document_type, because selectedDoc is set here only when the cropped
        // file exists.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            val analyticsMap = HashMap<String, Any>()
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.getUri()
                val path = resultUri.path
                val imgFile = File(path)
                if (imgFile.exists()) {
                    val pickedFile = Prefs.getString("currentPicDocumentType", null)
                    selectedDoc = DocumentType.valueOf(pickedFile!!)
                    // Uses the path-based overload, the same one onImageSelected uses.
                    profilePresenter.uploadDocument(selectedDoc!!, imgFile.absolutePath)
                    analyticsMap.put("result", "SUCCESS")
                } else {
                    analyticsMap.put("result", "EMPTY")
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.getError()
                analyticsMap.put("error", error)
                analyticsMap.put("result", "ERROR")
            } else {
                analyticsMap.put("result", "FAILURE")
            }
            if (selectedDoc != null) {
                analyticsMap.put("document_type", selectedDoc.name);
            }
            AppController.getEventHelper().track("KYC Pick Image Result", analyticsMap);
        }


        // Replays the tapped upload flow with isRetry true. A new Button stands in for the clicked
        // view, and the listener ignores which view it gets.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FullImageActivity.getEditImageCode()) {
                // Logic to open image picker
                val documentType = data?.getStringExtra("documentType")
                if (documentType != null) {
                    val docType: DocumentType = DocumentType.valueOf(documentType)
                    createUploadListener(docType, true).onClick(Button(this))
                }
            }
        }

    }

    /**
     * Only code 1900 is forwarded to the chooser. The signup-incentive flag is set on any
     * permission result while the "first_time" extra is true, and only once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1900) {
            mImageChooser!!.onRequestPermissionsResult(requestCode, grantResults)
        }

        val isFirstTime = intent.getBooleanExtra("first_time", false)
        if (isFirstTime && !Prefs.getBoolean("is_signup_incentive_dialog_shown", false)) {
            Log.d("Incentive", "Dialog shown for first signup")
            Prefs.putBoolean("is_signup_incentive_dialog_shown", true)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile appends its own generated part between the prefix and suffix, so two
        // captures in the same second still get different names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("KYC-Image", "External Storage State : Available")
        } else {
            Log.d("KYC-Image", "External Storage State : Unavailable")
        }
        // getExternalFilesDir can return null when storage is unavailable. createTempFile then
        // falls back to the system temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        Log.d("KYC-Image", "Actual Image Storage Directory: $storageDir")
        val image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */)
        // Stored so the camera result block can find the file, since the system camera returns no
        // path when EXTRA_OUTPUT was set.
        saveUploadedPhotoPath(image.getAbsolutePath())
        return image
    }

    /**
     * Sends the toolbar's up button through onBackPressed, so the skip event is tracked there too.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The skip event fires only when the screen was opened with "first_time" set to true.
        if (firstTime) {
            AppController.getAnalyticsHelper().track("Profile Skip")
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        Crouton.cancelAllCroutons()
    }

    /**
     * The chooser's state is saved before super and restored before super, so it can finish a pick
     * after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (null != mImageChooser) {
            mImageChooser!!.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (null != mImageChooser) {
                mImageChooser!!.onRestoreInstanceState(savedInstanceState)
            }
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. Registering here and unregistering there keeps the
        // receiver from being registered twice.
        val filter = IntentFilter("com.weldevel.app.utils.incentive_received")
        registerReceiver(incentiveReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(incentiveReceiver)

        // Clearing the flag on stop means the congratulatory layout is shown at most until the
        // activity next stops.
        if (Prefs.getBoolean("shouldShowCongratulatoryLayout", false)) {
            Prefs.putBoolean("shouldShowCongratulatoryLayout", false)
        }
    }

    /**
     * insertImage stores the bitmap in MediaStore under the title "selected" and returns its
     * content URI as a string, which is parsed here.
     */
    private fun saveBitmapToUri(context: Context, inImage: Bitmap?): Uri {
        val bytes = ByteArrayOutputStream()
        inImage?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "selected", null)
        return Uri.parse(path);
    }

// Get image path from Image uri

    private fun getPathFromUri(uri: Uri): String {
        // Reads the DATA column of the first row of the MediaStore query. If the cursor is null,
        // an empty string is returned.
        var path = ""
        if (contentResolver != null) {
            val cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                path = cursor.getString(idx)
                cursor.close()
            }
        }
        return path
    }

    /**
     * Looks up each id with findViewById once and serves later calls from the map. A null result
     * is stored but not trusted, so ids that are missing from the layout are looked up again on
     * every call.
     */
    fun findViewCache(viewId: Int): View? {
        if(viewCache==null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![viewId]
        if(view==null){
            view = this.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Keeps one JSON copy per document type in preferences, under "dl_front_doc", "dl_back_doc"
     * and "profile_pic_doc". saveDocumentToPrefs and loadDocumentFromPrefs must use the same key
     * for each type.
     */
    companion object {

        /**
         * Overwrites the previous copy for the type. valueOf throws if the document's type name is
         * not in the enum.
         */
        private fun saveDocumentToPrefs(document: ProfileDocument) {
            val docType = document.documentType
            val type = DocumentType.valueOf(docType)
            val json = Gson().toJson(document)
            when (type) {
                DocumentType.DL_FRONT -> {
                    Prefs.putString("dl_front_doc", json)
                }
                DocumentType.DL_BACK -> {
                    Prefs.putString("dl_back_doc", json)
                }
                DocumentType.PROFILE_PIC -> {
                    Prefs.putString("profile_pic_doc", json)
                }
            }
        }

        /**
         * A missing or empty key returns null, which updateDocumentView treats as "no saved copy"
         * and then shows the error document as is.
         */
        private fun loadDocumentFromPrefs(type: DocumentType): ProfileDocument? {
            val gson = Gson()

            val key = when (type) {
                DocumentType.DL_FRONT -> "dl_front_doc"
                DocumentType.DL_BACK -> "dl_back_doc"
                DocumentType.PROFILE_PIC -> "profile_pic_doc"
            }

            return if (TextUtils.isEmpty(Prefs.getString(key, ""))) {
                null
            } else {
                gson.fromJson(Prefs.getString(key, ""), ProfileDocument::class.java)
            }
        }

    }

}
