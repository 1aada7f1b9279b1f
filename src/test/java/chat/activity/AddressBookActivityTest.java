/*
 * A Robolectric test that signs in and opens the address book. It waits for the asynchronous loads
 * to fill the school list, the class block and a class's parent list, then checks their text. It
 * then adds a Retrofit interceptor that makes every classes request fail, clicks the school again,
 * and expects a failure toast and an empty class area.
 */
package chat.activity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;

import java.io.IOException;

import net.RetrofitUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The address book: the user's schools, and the first school's classes with their
 * parents.
 */
public class AddressBookActivityTest extends AppTestBase {

    @Test
    public void listsTheSchoolsAndTheFirstSchoolsClassesWithTheirParents() {
        logOn();
        AddressBookActivity book = launch(AddressBookActivity.class, null);
        final ListView schools = book.findViewById(R.id.mListProvider);
        final LinearLayout classes = book.findViewById(R.id.mLinearClass);
        // Both parts are needed, since the adapter and the class rows arrive separately.
        waitFor("the schools and classes", () -> schools.getAdapter() != null && classes.getChildCount() == 1);
        assertEquals(1, schools.getAdapter().getCount());
        assertEquals("Sunny Hill Kindergarten", ((TextView) row(schools, 0).findViewById(android.R.id.text1)).getText().toString());

        assertEquals("Rabbits", ((TextView) classes.getChildAt(0).findViewById(R.id.address_book_class_tv)).getText().toString());
        final LinearLayout parents = classes.getChildAt(0).findViewById(R.id.address_book_parent_lt);
        waitFor("the class's parents", () -> parents.getChildCount() == 1);
        assertEquals("Bo Wang", ((TextView) parents.getChildAt(0)).getText().toString());

        // A school whose classes fail to load says so and shows no classes as its own.
        RetrofitUtils.getInstance(app()).addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/chat/classes")) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        }).build();
        schools.performItemClick(row(schools, 0), 0, 0);
        waitFor("the message", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier load's class rows are cleared, not kept.
        assertEquals(0, classes.getChildCount());
    }
}
