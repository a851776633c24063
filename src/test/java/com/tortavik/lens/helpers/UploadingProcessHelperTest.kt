/*
 * Tests UploadingProcessHelper, the upload queue, through its calls and the PackageUploadEvent
 * stream it posts on the default EventBus. Events records every event, and of(id) gives one
 * upload's event types in order. setUp deletes lens-database so no stored queue carries over,
 * resets the shared settings and registers the recorder; tearDown unregisters it and resets the
 * settings again. queue() makes the same calls, in the same order, as an image upload. A helper
 * built with the application keeps its queue across new instances, where unfinished uploads come
 * back failed, while one built with null keeps its queue only in memory.
 */
package com.tortavik.lens.helpers

import com.tortavik.lens.TortavikLens
import com.tortavik.lens.helpers.PackageUploadEvent.UploadEventType
import com.tortavik.lens.helpers.models.DocumentInformation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadingProcessHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = Events()

    class Events {
        val got = mutableListOf<PackageUploadEvent>()

        @Subscribe
        fun on(event: PackageUploadEvent) {
            got.add(event)
        }

        fun of(id: String) = got.filter { it.uploadId == id }.map { it.eventType }
    }

    @Before
    fun setUp() {
        app.deleteDatabase("lens-database")
        TortavikLensHelper.settings = TortavikLensSettings()
        EventBus.getDefault().register(events)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(events)
        TortavikLensHelper.settings = TortavikLensSettings()
    }

    private fun configure() = TortavikLens.configure(app, TortavikLensCredentials(), TortavikLensSettings())

    /** What UploadDocumentsService does for an image upload, up to the stored request. */
    private fun queue(helper: UploadingProcessHelper, id: String, files: List<String>, type: String = "receipt") {
        // The order is notifyStartUpload, then uploadStarted with the type, the first file name,
        // its absolute path and all names, then the request data.
        helper.notifyStartUpload(id)
        helper.uploadStarted(id, type, files[0], FilesHelper.getFileByName(app, files[0]).absolutePath, ArrayList(files))
        helper.assignRequestData(id, DocumentInformation().apply { documentType = type }, files)
    }

    @Test
    fun queueSurvivesARestartAndIsClearedByRetryDoneAndDiscard() {
        configure()
        queue(TortavikLensHelper.uploadingProcessHelper, "a", listOf("a1.jpg", "a2.jpg"), "check")
        queue(TortavikLensHelper.uploadingProcessHelper, "b", listOf("b1.jpg"))

        // A second configure acts as a restart, and events are cleared so that only those posted
        // after it are counted.
        configure()
        events.got.clear()
        val helper = TortavikLensHelper.uploadingProcessHelper
        assertEquals(setOf("a", "b"), helper.processDataList.map { it.uploadId }.toSet())
        val a = helper.getProcessData("a")!!
        // The restored upload is marked failed but keeps its first file name and its stored
        // request data.
        assertTrue(a.isFailed)
        assertEquals("a1.jpg", a.fileName)
        assertEquals("check", a.data?.documentType)

        // retry hands back the stored file names, clears the failed flag and posts NEW.
        assertEquals(listOf("a1.jpg", "a2.jpg"), helper.retry("a"))
        assertFalse(a.isFailed)
        assertEquals(listOf(UploadEventType.NEW), events.of("a"))
        // As the SDK finishes an upload: the result id, then done.
        helper.assignResponseId("a", 42)
        helper.markDone("a")
        helper.discard("b")
        assertTrue(helper.processDataList.isEmpty())
        // For a, assignResponseId and markDone together add FINISHED then REMOVED, while
        // discarding b posts only REMOVED.
        assertEquals(listOf(UploadEventType.NEW, UploadEventType.FINISHED, UploadEventType.REMOVED), events.of("a"))
        assertEquals(listOf(UploadEventType.REMOVED), events.of("b"))

        // A fresh helper finds nothing stored, so finishing and discarding also clear the
        // database.
        assertTrue(UploadingProcessHelper(app).processDataList.isEmpty())
    }

    @Test
    fun aRequestIsStoredOnlyWithItsFileNameAndTheLatestRequestWins() {
        val helper = UploadingProcessHelper(app)
        helper.notifyStartUpload("nameless")
        // Without uploadStarted there is no file name, so the request marks the upload failed and
        // posts UPDATE then ERROR.
        helper.assignRequestData("nameless", DocumentInformation(), listOf("x.jpg"))
        assertTrue(helper.getProcessData("nameless")!!.isFailed)
        assertEquals(listOf(UploadEventType.UPDATE, UploadEventType.ERROR), events.of("nameless"))

        queue(helper, "c", listOf("c1.jpg"))
        // A second request for c replaces the first, now holding two files and type bill.
        helper.assignRequestData("c", DocumentInformation().apply { documentType = "bill" }, listOf("c1.jpg", "c2.jpg"))

        val restarted = UploadingProcessHelper(app)
        // Only c was stored; the nameless upload never reached storage.
        assertEquals(listOf("c"), restarted.processDataList.map { it.uploadId })
        assertEquals(listOf("c1.jpg", "c2.jpg"), restarted.getProcessData("c")!!.files)
        assertEquals("bill", restarted.getProcessData("c")!!.data?.documentType)
    }

    @Test
    fun withoutAnApplicationTheQueueLivesInMemory() {
        val helper = UploadingProcessHelper(null)
        queue(helper, "m", listOf("m.jpg"))
        assertFalse(helper.getProcessData("m")!!.isFailed)
        // retry works in memory too, even though the entry was never marked failed.
        assertEquals(listOf("m.jpg"), helper.retry("m"))
        helper.discard("m")
        assertNull(helper.getProcessData("m"))
        // The events are NEW from queue, NEW from retry and REMOVED from discard.
        assertEquals(listOf(UploadEventType.NEW, UploadEventType.NEW, UploadEventType.REMOVED), events.of("m"))
    }

    @Test
    fun unknownIdsAndEmptyRequestsEndAsFailuresOrNothing() {
        val helper = UploadingProcessHelper(app)
        assertNull(helper.retry("ghost"))
        assertTrue(events.of("ghost").isEmpty())

        helper.assignRequestData("ghost", DocumentInformation(), listOf("g.jpg"))
        helper.markDone("ghost2")
        helper.assignResponseId("ghost3", 7)
        // Calls on unknown ids post REMOVED and add no entry.
        assertEquals(listOf(UploadEventType.REMOVED), events.of("ghost"))
        assertEquals(listOf(UploadEventType.REMOVED), events.of("ghost2"))
        assertEquals(listOf(UploadEventType.REMOVED), events.of("ghost3"))
        assertTrue(helper.processDataList.isEmpty())

        queue(helper, "empty", listOf("e.jpg"))
        helper.assignRequestData("empty", DocumentInformation(), emptyList())
        // With an empty file list stored, a restarted helper has nothing to retry and returns
        // null.
        assertNull(UploadingProcessHelper(app).retry("empty"))
    }

    @Test
    fun localImagesAreDeletedOnDiscardAndAfterAResultOnlyWhenAutoDeleteIsOn() {
        val helper = UploadingProcessHelper(app)
        // Each upload id equals its file name, and each file is actually written to disk.
        val files = listOf("d.jpg", "k.jpg", "r.jpg").associateWith { FilesHelper.getFileByName(app, it).apply { writeText("x") } }
        for (name in files.keys) queue(helper, name, listOf(name))

        helper.discard("d.jpg")
        TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing = false
        helper.assignResponseId("k.jpg", 5)
        TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing = true
        helper.assignResponseId("r.jpg", 6)

        // discard deleted its image whatever the setting. A result deleted only r.jpg, for which
        // autoDeleteLocalResourcesAfterProcessing was on, and kept k.jpg, for which it was off.
        assertFalse(files.getValue("d.jpg").exists())
        assertTrue(files.getValue("k.jpg").exists())
        assertFalse(files.getValue("r.jpg").exists())
        // The entry outlives its image's deletion and keeps its result id.
        assertEquals(6, helper.getProcessData("r.jpg")!!.receiptId)
        // A null result id removes the entry.
        helper.assignResponseId("r.jpg", null)
        assertNull(helper.getProcessData("r.jpg"))
    }
}
