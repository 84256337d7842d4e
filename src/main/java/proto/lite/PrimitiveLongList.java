/*
 * Stores longs unboxed in a growable array, where the first size slots are live and the rest is
 * spare capacity. It exposes them both through the primitive LongList methods and through the
 * boxed List methods, which convert through Long. Every mutator calls ensureIsMutable first, and
 * structural changes bump modCount while setLong does not. EMPTY is one shared instance made
 * immutable once at class load; writable lists come from the constructors or from
 * mutableCopyWithCapacity.
 */
package proto.lite;

import com.google.protobuf.Internal;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class PrimitiveLongList extends AbstractProtobufList<Long> implements Internal.LongList, RandomAccess {
    public static final PrimitiveLongList EMPTY;
    public long[] elements;
    public int size;

    public PrimitiveLongList() {
        // Default capacity is 10 slots with no live elements.
        this(new long[10], 0);
    }

    static {
        PrimitiveLongList list = new PrimitiveLongList();
        EMPTY = list;
        list.makeImmutable();
    }

    public static PrimitiveLongList getInstance() {
        return EMPTY;
    }

    public PrimitiveLongList(long[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public Internal.LongList mutableCopyWithCapacity(int capacity) {
        // Example: size 3 and capacity 10 give a fresh 10-slot array holding the 3 values followed
        // by zeros; a capacity below size throws IllegalArgumentException.
        if (capacity >= this.size) {
            return new PrimitiveLongList(Arrays.copyOf(this.elements, capacity), this.size);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean addAll(Collection<? extends Long> collection) {
        ensureIsMutable();
        // A null argument throws; other collection types take the superclass's element-by-element
        // path, while a list of this type is copied as one array block.
        if (collection == null) {
            throw new NullPointerException();
        } else if (!(collection instanceof PrimitiveLongList)) {
            return super.addAll(collection);
        } else {
            PrimitiveLongList primitiveLongList = (PrimitiveLongList) collection;
            int otherSize = primitiveLongList.size;
            // An empty argument leaves the list unchanged and returns false.
            if (otherSize == 0) {
                return false;
            }
            int currentSize = this.size;
            // Checks that size plus otherSize fits in an int without overflowing; the array then
            // grows to exactly newSize, with no spare room.
            if (Integer.MAX_VALUE - currentSize >= otherSize) {
                int newSize = currentSize + otherSize;
                long[] array = this.elements;
                if (newSize > array.length) {
                    this.elements = Arrays.copyOf(array, newSize);
                }
                System.arraycopy(primitiveLongList.elements, 0, this.elements, this.size, primitiveLongList.size);
                this.size = newSize;
                this.modCount++;
                return true;
            }
            throw new OutOfMemoryError();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any other List falls back to the superclass comparison; lists of this type compare only
        // their live slots and ignore spare capacity.
        if (!(obj instanceof PrimitiveLongList)) {
            return super.equals(obj);
        }
        PrimitiveLongList primitiveLongList = (PrimitiveLongList) obj;
        if (this.size != primitiveLongList.size) {
            return false;
        }
        long[] otherElements = primitiveLongList.elements;
        for (int i = 0; i < this.size; i++) {
            if (this.elements[i] != otherElements[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getLong(int i) {
        ensureIndexInRange(i);
        return this.elements[i];
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int index = 0; index < this.size; index++) {
            // Uses the usual 31-multiplier list recurrence over Internal.hashLong of each element;
            // example: [5] gives 31 + 5 = 36.
            result = (result * 31) + Internal.hashLong(this.elements[index]);
        }
        return result;
    }

    private void ensureIndexInRange(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
    }

    @Override
    public boolean remove(Object obj) {
        ensureIsMutable();
        for (int i = 0; i < this.size; i++) {
            // Removes only the first element equal to obj; because the comparison is obj.equals on
            // a Long, an Integer 5 never matches a stored 5L.
            if (obj.equals(Long.valueOf(this.elements[i]))) {
                long[] array = this.elements;
                // Shifts the tail left by one; the old last slot keeps a stale value beyond size.
                System.arraycopy(array, i + 1, array, i, this.size - i - 1);
                this.size--;
                this.modCount++;
                return true;
            }
        }
        return false;
    }

    @Override
    public Long remove(int i) {
        ensureIsMutable();
        ensureIndexInRange(i);
        long[] array = this.elements;
        long removed = array[i];
        System.arraycopy(array, i + 1, array, i, this.size - i - 1);
        this.size--;
        this.modCount++;
        return Long.valueOf(removed);
    }

    private String makeOutOfBoundsExceptionMessage(int i) {
        return "Index:" + i + ", Size:" + this.size;
    }

    @Override
    public void addLong(long value) {
        insertLong(this.size, value);
    }

    private void insertLong(int i, long value) {
        int currentSize;
        ensureIsMutable();
        // The index may equal size, which appends.
        if (i < 0 || i > (currentSize = this.size)) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
        long[] array = this.elements;
        if (currentSize < array.length) {
            System.arraycopy(array, i, array, i + 1, currentSize - i);
        } else {
            // grow by half when full
            long[] newArray = new long[(((currentSize * 3) / 2) + 1)];
            // Example: a full 10-slot array grows to 10 * 3 / 2 + 1 = 16; these two copies leave
            // slot i free for the new value.
            System.arraycopy(array, 0, newArray, 0, i);
            System.arraycopy(this.elements, i, newArray, i + 1, this.size - i);
            this.elements = newArray;
        }
        this.elements[i] = value;
        this.size++;
        this.modCount++;
    }

    @Override
    public Long set(int i, Long l) {
        // Unboxing a null argument throws NullPointerException before any change is made.
        return Long.valueOf(setLong(i, l.longValue()));
    }

    @Override
    public long setLong(int i, long value) {
        ensureIsMutable();
        ensureIndexInRange(i);
        long[] array = this.elements;
        long previous = array[i];
        array[i] = value;
        return previous;
    }

    @Override
    public void add(int i, Long l) {
        insertLong(i, l.longValue());
    }

    @Override
    public Long get(int i) {
        return Long.valueOf(getLong(i));
    }

    @Override
    public int size() {
        return this.size;
    }
}
