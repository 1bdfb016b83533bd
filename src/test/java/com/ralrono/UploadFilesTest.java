package com.ralrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrono.adapter.FileListAdapter;
import com.ralrono.datasource.VaultEntryFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * An upload's file list, as ListFiles builds it, keeps each row's box and the delete batch
 * in step when the list view recycles rows.
 */
public class UploadFilesTest extends VaultTestSupport {

    @Test
    public void recycledRowsShowAndKeepTheDeleteBatch() {
        VaultEntryFile kept = stored("1", "kept.pdf"), dropped = stored("2", "dropped.pdf");
        List<VaultEntryFile> add = new ArrayList<>(), delete = new ArrayList<>();
        FileListAdapter adapter = new FileListAdapter(app(), R.layout.check_item, R.id.checkLbl,
                new ArrayList<>(Arrays.asList(kept, dropped)), add, delete);
        ListView parent = new ListView(app());

        View row = adapter.getView(1, null, parent);
        CheckBox box = row.findViewById(R.id.checkbox);
        box.setChecked(false);
        assertEquals(Arrays.asList(dropped), delete);

        // The unchecked row now shows the kept file, then the dropped one again.
        adapter.getView(0, row, parent);
        assertTrue(box.isChecked());
        assertEquals(Arrays.asList(dropped), delete);
        adapter.getView(1, row, parent);
        assertFalse(box.isChecked());
        assertEquals(Arrays.asList(dropped), delete);
        assertTrue(add.isEmpty());
    }

    private static VaultEntryFile stored(String id, String name) {
        VaultEntryFile file = new VaultEntryFile();
        file.setId(id);
        file.setFilename(name);
        return file;
    }
}
