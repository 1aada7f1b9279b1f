package com.dorderia.familyapp.models;

import com.dorderia.familyapp.AppTestBase;
import com.sn.main.SNManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The moments list pages as TabMomentsFragment loads it: counter and hasMore lead to the next page.
 */
public class MomentListTest extends AppTestBase {

    @Test
    public void pagesFollowTheCounterUntilHasMoreEnds() throws Exception {
        SNManager $ = logOn();
        String[] allChildren = {""};
        MomentList first = await(l -> MomentList.instance($).loadMomentsList(0, allChildren, null, null, null, l))
                .getResult(MomentList.class);
        assertEquals(10, first.getMomentList().length());
        assertTrue(first.getHasMore());
        // Newest first: yesterday's painting leads.
        assertEquals("m1", first.getMomentList().getJSONObject(0).getString("momentId"));

        MomentList next = await(l -> MomentList.instance($).loadMomentsList(first.getCounter(), allChildren, null, null,
                null, l)).getResult(MomentList.class);
        assertEquals(2, next.getMomentList().length());
        assertFalse(next.getHasMore());

        MomentList art = await(l -> MomentList.instance($).loadMomentsList(0, allChildren, null, null, "Art", l))
                .getResult(MomentList.class);
        assertEquals(1, art.getMomentList().length());
    }
}
