package proto.lite;

import com.google.protobuf.Internal;
import java.util.AbstractList;

/**
 * Base of the protobuf lists: mutable until makeImmutable is called, and never again after.
 */
abstract class AbstractProtobufList<E> extends AbstractList<E> implements Internal.ProtobufList<E> {
    private boolean isMutable = true;

    /**
     * Every mutator must call this before changing anything. Once the list is frozen, it throws
     * UnsupportedOperationException.
     */
    protected void ensureIsMutable() {
        if (!this.isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * This is one-way: nothing sets isMutable back to true.
     */
    @Override
    public final void makeImmutable() {
        this.isMutable = false;
    }

    @Override
    public boolean isModifiable() {
        return this.isMutable;
    }
}
