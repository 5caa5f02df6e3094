package com.lanrilor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import com.lanrilor.core.compliance.ComplianceLayoutIds;
import com.lanrilor.feature.LayoutIds;
import com.lanrilor.feature.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.DrawableRes;
import app.resources.PluralsRes;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourceIdsTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private void assertPinned(int id, String type, String name) {
        // Compares "type/name" as one string, so a failure shows both.
        assertEquals(type + "/" + name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
    }

    @Test
    public void literalIdsInTheCodeNameTheirResources() {
        // Ids written as literals in code must still name these resources; if a resource is added
        // or removed and the ids shift, this fails.
        assertPinned(ResourceIdsR.resourceA, "string", "resourceA");
        assertEquals("Authenticating\u2026", res.getString(ResourceIdsR.resourceA));
        assertPinned(ResourceIdsP.remainingAttempts, "plurals", "remainingAttempts");
        // Quantity 2 with format argument 2.
        assertEquals("2 attempts remaining", res.getQuantityString(ResourceIdsP.remainingAttempts, 2, 2));
        assertPinned(ViewIds.titleId, "id", "titleId");
        // The entry name may differ from the field name: rowLayoutId names row_layout.
        assertPinned(LayoutIds.rowLayoutId, "layout", "row_layout");
        assertPinned(ComplianceLayoutIds.detailLayoutId, "layout", "detail_layout");
        assertPinned(ResourceIdsU.resourceIdA, "xml", "resource_id_a");
        assertPinned(PluralsRes.ITEMS_FEW, "plurals", "itemsFew");
        // The drawable is only checked to load.
        assertNotNull(res.getDrawable(DrawableRes.ICON_WARNING, null));
    }
}
