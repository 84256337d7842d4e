/*
 * Checks PrimitiveLongList against an ArrayList of Long by running the same edit on both and
 * comparing each result and the contents. Other tests cover addAll, copying with capacity, the
 * immutable EMPTY instance, and index checks.
 */
package proto.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Internal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;

public class PrimitiveLongListTest {
    /**
     * JUnit makes a new instance per test, so both lists start empty each time.
     */
    private final PrimitiveLongList list = new PrimitiveLongList();
    private final List<Long> expected = new ArrayList<>();

    /** Applies op to both lists and checks that the results and the contents agree. */
    private void both(Function<List<Long>, Object> op) {
        // Comparing results catches wrong return values, such as the removed element from
        // remove(int) or the boolean from remove(Object).
        assertEquals(op.apply(expected), op.apply(list));
        assertEquals(expected, list);
    }

    private void fillToCapacity() {
        // 10 elements fill the default backing array.
        for (long i = 0; i < 10; i++) {
            // The square goes into a local so the lambda captures a final value: 0, 1, 4 up to 81.
            long square = i * i;
            both(l -> l.add(square));
        }
    }

    @Test
    public void editsMatchArrayList() {
        fillToCapacity();
        both(l -> l.remove(0));
        both(l -> l.add(100L));
        // 25 is present and is removed by value; 7 is absent and returns false on both.
        both(l -> l.remove(Long.valueOf(25)));
        both(l -> l.remove(Long.valueOf(7)));
        both(l -> l.remove(l.size() - 1));
        // add(int, E) returns nothing, so the lambda returns null for both.
        both(l -> { l.add(2, -1L); return null; });
        both(l -> l.set(3, 42L));
        assertEquals(list, expected);
        assertEquals(expected.hashCode(), list.hashCode());
    }

    @Test
    public void addAllTakesPrimitiveListsAndPlainCollections() {
        // Only the first size slots count: the trailing 99 is not copied.
        PrimitiveLongList full = new PrimitiveLongList(new long[] {1, 2}, 2);
        assertTrue(full.addAll(new PrimitiveLongList(new long[] {3, 4, 99}, 2)));
        assertTrue(full.addAll(Arrays.asList(5L, 6L)));
        // Adding an empty list changes nothing and returns false.
        assertFalse(full.addAll(new PrimitiveLongList()));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L), full);
    }

    @Test
    public void mutableCopyWithCapacityIsAnEqualIndependentList() {
        list.addLong(8);
        PrimitiveLongList copy = (PrimitiveLongList) list.mutableCopyWithCapacity(20);
        assertEquals(list, copy);
        copy.setLong(0, 9);
        assertNotEquals(list, copy);
        assertEquals(8, list.getLong(0));
        Internal.LongList fromEmpty = PrimitiveLongList.EMPTY.mutableCopyWithCapacity(0);
        fromEmpty.addLong(1);
        assertEquals(Arrays.asList(1L), fromEmpty);
    }

    @Test
    public void emptyIsImmutable() {
        assertThrows(UnsupportedOperationException.class, () -> PrimitiveLongList.EMPTY.add(1L));
    }

    @Test
    public void indicesAreCheckedAgainstSize() {
        list.addLong(1);
        list.addLong(2);
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> list.set(2, 0L));
        assertThrows(IndexOutOfBoundsException.class, () -> list.remove(2));
        // Inserting at index size is allowed and appends, but one past it is refused.
        assertThrows(IndexOutOfBoundsException.class, () -> list.add(3, 0L));
        list.add(2, 3L);
        assertEquals(Arrays.asList(1L, 2L, 3L), list);
    }

    @Test
    public void mutableCopyBelowSizeIsRefused() {
        list.addLong(1);
        assertThrows(IllegalArgumentException.class, () -> list.mutableCopyWithCapacity(0));
    }

    @Test
    public void growthPastCapacityKeepsTheElements() {
        fillToCapacity();
        // The backing array is full, so this insert must grow it and shift the tail.
        both(l -> { l.add(5, -7L); return null; });
        both(l -> l.add(-8L));
    }
}
