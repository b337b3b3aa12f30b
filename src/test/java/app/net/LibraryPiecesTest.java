/*
 * Checks small pieces of the network and widget libraries on their own. It covers string decoding
 * and delivery in the request class, a pooled byte stream that must grow, the section walk of a
 * speed gauge, and the day, month and label formatters of a calendar view. Each test builds its
 * object directly, with no screen.
 */
package app.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.ByteArrayPool;
import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.github.anastr.speedviewlib.cap.Section;
import com.github.anastr.speedviewlib.extensions.SectionsKt;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.formatter.DateFormatDayFormatter;
import com.prolificinteractive.materialcalendarview.formatter.LabelFormatter;
import com.prolificinteractive.materialcalendarview.formatter.MonthFormatter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.AppTestBase;
import kotlin.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class LibraryPiecesTest extends AppTestBase {

    @Test
    public void stringRequestDecodesWithTheGivenCharsetOrTheDefault() throws Exception {
        List<String> delivered = new ArrayList<>();
        // The listener collects delivered strings into the list. The error listener can be null
        // because the request is never sent; only its parsing and delivery methods are called.
        StringRequest request = new StringRequest(Request.Method.GET, "http://127.0.0.1/", delivered::add, null);
        byte[] latin = "café".getBytes("ISO-8859-1");
        // The charset named in the Content-Type header decodes the Latin-1 bytes, so é comes back
        // as one character.
        assertEquals("café", request.parseNetworkResponse(new NetworkResponse(latin,
                Collections.singletonMap("Content-Type", "text/plain; charset=ISO-8859-1"))).result);
        // An unknown charset name does not throw. The body is decoded with the default instead,
        // and ASCII text reads the same under it.
        assertEquals("plain", request.parseNetworkResponse(new NetworkResponse("plain".getBytes(),
                Collections.singletonMap("Content-Type", "text/plain; charset=no-such-charset"))).result);
        request.deliverResponse("answer");
        assertEquals(Collections.singletonList("answer"), delivered);
    }

    @Test
    public void pooledStreamGrowsAndKeepsItsBytes() throws Exception {
        // A 4096-byte pool and an initial size of 10 force the buffer to grow for the 600-byte
        // bulk write and the single-byte writes after it.
        PoolingByteArrayOutputStream stream = new PoolingByteArrayOutputStream(new ByteArrayPool(4096), 10);
        byte[] data = new byte[1000];
        // The cast wraps above 127, so the bytes cycle through -128 to 127. The check only needs a
        // known pattern.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        stream.write(data, 0, 600);
        for (int i = 600; i < data.length; i++)
            stream.write(data[i]);
        assertArrayEquals(data, stream.toByteArray());
        stream.close();
    }

    @Test
    public void forEachSectionVisitsEverySectionAndKeepsThem() {
        ProgressiveGauge gauge = new ProgressiveGauge(app, null);
        Section first = new Section(), second = new Section();
        gauge.addSections(Arrays.asList(first, second));
        List<Section> seen = new ArrayList<>();
        // Inside the walk the gauge's own list is empty, so each section is handed over while
        // detached. Afterwards both sections are back, in their first order.
        SectionsKt.forEachSection(gauge, section -> {
            seen.add(section);
            assertEquals(0, gauge.getSections().size());
            // The Kotlin lambda type returns Unit, so the Java callback must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList(first, second), seen);
        assertEquals(Arrays.asList(first, second), gauge.getSections());
    }

    @Test
    public void calendarFormattersNameDaysAndMonths() {
        // Months count from zero here, so month 2 formats as March.
        CalendarDay day = CalendarDay.from(2024, 2, 5);
        assertEquals("5", new DateFormatDayFormatter().format(day));
        assertEquals("March 2024", new MonthFormatter().format(day).toString());
        CharSequence[] labels = {"J", "F", "M", "A", "M", "J", "J", "A", "S", "O", "N", "D"};
        // The label formatter picks the label by month index, so index 2 gives M, followed by the
        // year.
        assertEquals("M 2024", new LabelFormatter(labels).format(day).toString());
        // A null array and an eleven-label array must each be rejected by the constructor. The
        // AssertionError thrown after an accepted array is not an IllegalArgumentException, so it
        // escapes the catch.
        for (CharSequence[] bad : new CharSequence[][]{null, Arrays.copyOf(labels, 11)}) {
            try {
                new LabelFormatter(bad);
                throw new AssertionError("accepted " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
                assertEquals(bad == null ? "Label array cannot be null" : "Label array is too short", expected.getMessage());
            }
        }
    }
}
