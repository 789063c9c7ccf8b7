/*
 * Lets the user download a match's team PDF from a URL into the download folder of external
 * storage, or open it if it is already there. The file name comes from the match info and the
 * parent leaderboard's contest id. The same path is rebuilt in the label check, the click handler
 * and after the download, so all three agree. A click either opens the existing file and
 * dismisses, or starts an AsyncTask that streams the URL to that path. Back on the main thread,
 * the task hides the progress bar, refreshes the label and opens the file if it arrived.
 */
package com.norvirex.heroeseleven.dialog

import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.fragment.LeaderboardFragmentKt
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.openPdf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.logger.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class DownloadTeamsBottomSheetFragmentKt : BottomSheetDialogFragment() {
    /**
     * Both fields are filled from the arguments set by newInstance. Either may be null: a null
     * matchInfo shows up as text in the PDF name, and a null url makes the download fail.
     */
    var matchInfo: MatchInfo? = null
    var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        matchInfo = arguments?.getParcelable("extraMatchInfo")
        url = arguments?.getString("extraUrl")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.download_teams_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the handler is bound, so the button already reads Open or Download when
        // the sheet appears.
        checkIsFileExist()
        bindWidgetEventHandler()

    }

    private fun checkIsFileExist() {
        val sdCard: File = Environment.getExternalStorageDirectory()
        val file = File("${sdCard.absolutePath}/download/" + getPdfName())
        val btnDownload = requireView().findViewById<TextView>(R.id.btnDownload)

        btnDownload.text = if (file.exists()){
            getString(R.string.open)
        } else {
            getString(R.string.download)
        }
    }

    private fun bindWidgetEventHandler() {
        requireView().findViewById<TextView>(R.id.btnDownload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val sdCard: File = Environment.getExternalStorageDirectory()
                val file = File("${sdCard.absolutePath}/download/" + getPdfName())
                if (file.exists()) {
                    activity?.run {
                        openPdf(this, file)
                    }
                    dismiss()
                } else {
                    // The path passed here is relative to the external storage root, which
                    // doInBackground prepends, so it names the same file that exists() was just
                    // checked on.
                    DownloadFileTask(url, "/download/" + getPdfName()).startTask()
                }
            }

        })
    }

    private fun getPdfName(): String {
        // This only works when the sheet is a child of LeaderboardFragmentKt, because the cast
        // throws otherwise. With team short names IND and AUS, match 101 and contest 7, the name
        // is IND-AUS-101-7.pdf. A null matchInfo turns each of its three parts into the text null.
        return "${matchInfo?.teamAShortName}-${matchInfo?.teamBShortName}-${matchInfo?.matchId}-${(parentFragment as LeaderboardFragmentKt).contestId}.pdf"
    }


    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * The class is inner so the task can reach the fragment's view, isAdded and getPdfName. Each
     * startTask creates a new GetTask, because an AsyncTask instance can be executed only once.
     */
    inner class DownloadFileTask(private val url: String?, private val fileName: String) {
        private var contentTask: GetTask? = null

        fun startTask() {
            doRequest()
        }

        private fun doRequest() {
            contentTask = GetTask()
            contentTask!!.execute()
        }
        /**
         * Runs on the main thread after the task. It opens and dismisses only if the file now
         * exists, so a failed download just hides the progress bar; a sheet closed meanwhile does
         * nothing.
         */
        fun onFileDownloaded() {
            if (!isAdded) {
                return
            }
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =View.GONE
            checkIsFileExist()
            val sdCard: File = Environment.getExternalStorageDirectory()
            val file = File("${sdCard.absolutePath}/download/" + getPdfName())
            if (file.exists()) {
                activity?.run {
                    openPdf(this, file)
                }
                dismiss()
            }
        }

        private inner class GetTask : AsyncTask<String, Int, String?>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // This runs on the main thread before the background work, so the progress bar
                // stays visible for the whole download.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =View.VISIBLE
            }

            override fun doInBackground(vararg data: String): String? {
                val file = File(Environment.getExternalStorageDirectory().toString() + fileName)
                try {
                    // This reads the enclosing task's url, not a local one. A null or malformed
                    // url throws here and ends in the catch below.
                    val url = URL(this@DownloadFileTask.url)
                    val connection = url.openConnection()
                    connection.connect()
                    // download the file; use closes both streams whatever the outcome
                    BufferedInputStream(
                        url.openStream(),
                        8192
                    ).use { input: InputStream ->
                        FileOutputStream(file).use { output: OutputStream ->
                            val buffer = ByteArray(1024)
                            var bytesRead = 0
                            // read returns up to 1024 bytes per call and -1 at end of stream. Only
                            // bytesRead bytes are written, so a final chunk of, say, 300 bytes is
                            // written as 300.
                            while (input.read(buffer).also { bytesRead = it } != -1) {
                                output.write(buffer, 0, bytesRead)
                            }
                            output.flush()
                        }
                    }
                } catch (e: Exception) {
                    // The failure is logged and a partly written file removed, so it is neither
                    // opened now nor offered as "open" later.
                    Logger.e("Error: ", e.message)
                    file.delete()
                }
                // The result is unused. Completion is signalled only by onPostExecute calling
                // onFileDownloaded.
                return null
            }

            override fun onPostExecute(content: String?) {
                onFileDownloaded()
            }

        }
    }

    companion object {

        fun newInstance(matchInfo: MatchInfo?, url: String?) =
            DownloadTeamsBottomSheetFragmentKt().apply {
                arguments = Bundle().apply {
                    putParcelable("extraMatchInfo", matchInfo)
                    putString("extraUrl", url)
                }
            }
    }
}
