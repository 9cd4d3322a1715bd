/*
 * Holds the picker's settings and current selection in one process-wide mutable object shared by
 * the picker screens. Files (type 1) and directories (type 2) are kept in separate lists without
 * duplicates, and their combined count is capped by maxCount, where -1 means no limit. JvmField
 * exposes each property as a plain static field to Java callers.
 */
package filepicker

import com.alravio.withu.modules.filepicker.models.FileType
import java.util.ArrayList
import java.util.LinkedHashSet
import sort.SortOrder

// Selection Data
object SelectionState {
    @JvmField val selectedFiles: ArrayList<String> = ArrayList()
    @JvmField val selectedDirs: ArrayList<String> = ArrayList()

    @JvmField var maxCount = -1
    @JvmField var selectionMode = SortOrder.none
    @JvmField var showVideos = true
    @JvmField var selectAllowed = true
    @JvmField var showThumbnails = false
    @JvmField var showHiddenFiles = false
    @JvmField var sortAscending = true
    @JvmField var lastDirectory: String? = null
    @JvmField val fileTypes: LinkedHashSet<FileType> = LinkedHashSet()
    @JvmField var gridView = true
    @JvmField var columnCount = 3
    @JvmField val selectedPaths: ArrayList<String> = ArrayList()
    @JvmField var allowMultiple = true
    @JvmField var showFolders = false
    @JvmField var showPreview = false
    @JvmField var selectVideos = true


    /**
     * A null path, a path already in the matching list, a type other than 1 or 2, or a selection
     * already at the limit all leave the lists unchanged.
     */
    fun addSelection(path: String?, type: Int) {
        if (path != null && canSelectMore()) {
            if (!selectedFiles.contains(path) && type == 1) selectedFiles.add(path)
            else if (!selectedDirs.contains(path) && type == 2) selectedDirs.add(path)
        }
    }

    /**
     * The limit is checked for each path, so with maxCount 3 and one item selected, adding five
     * paths keeps only the first two.
     */
    fun addSelections(files: ArrayList<String>, type: Int) {
        for (file in files) {
            addSelection(file, type)
        }
    }

    fun clearSelection() {
        selectedFiles.clear()
        selectedDirs.clear()
    }

    fun selectionCount(): Int = selectedFiles.size + selectedDirs.size

    fun removeSelection(path: String?, type: Int) {
        if (type == 1 && selectedFiles.contains(path)) {
            selectedFiles.remove(path)
        } else if (type == 2) {
            selectedDirs.remove(path)
        }

    }

    /**
     * For example, maxCount 2 with two items selected returns false.
     */
    fun canSelectMore(): Boolean = (maxCount == -1 || selectionCount() < maxCount)

    fun getFileTypeList(): ArrayList<FileType> {
        // Returns a copy in insertion order, so changes made by the caller do not alter fileTypes.
        return ArrayList(fileTypes)
    }
}
