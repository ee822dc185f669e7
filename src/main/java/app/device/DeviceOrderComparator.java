/*
 * Provides three comparison rules behind one Comparator, chosen by kind, with source holding the
 * data each rule needs. Kind 0 sorts input devices by where their descriptor appears in a
 * ControllerManager's deviceOrder. Kind 1 sorts ratios by how close they are to a target Rational.
 * Any other kind sorts groups by the earliest position any of their members holds in an Ordering.
 */
package app.device;

import android.util.Rational;
import android.view.InputDevice;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.compare.Comparisons;
import app.grouping.Group;
import app.grouping.Ordering;
import app.model.Element;

public final class DeviceOrderComparator implements Comparator {
    public final int kind;
    public final Object source;

    public DeviceOrderComparator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                ControllerManager env = (ControllerManager) this.source;
                // A descriptor missing from deviceOrder gets whatever indexOf returns for absent
                // entries, and the two positions are compared as plain integers.
                return Comparisons.compareValues(
                    Integer.valueOf(env.deviceOrder.indexOf(((InputDevice) a).getDescriptor())),
                    Integer.valueOf(env.deviceOrder.indexOf(((InputDevice) b).getDescriptor()))
                );
            case 1:
                Rational ra = (Rational) a;
                Rational rb = (Rational) b;
                Rational r = (Rational) this.source;
                float fa = ra.floatValue();
                float tr = r.floatValue();
                // The score is the smaller value divided by the larger, so for positive ratios it
                // lies in (0, 1] and is 1 only on an exact match; e.g. target 16/9 ≈ 1.778 and
                // candidate 4/3 ≈ 1.333 score 0.75.
                float scoreA = fa > tr ? tr / fa : fa / tr;
                float fb = rb.floatValue();
                float tr2 = r.floatValue();
                float scoreB = fb > tr2 ? tr2 / fb : fb / tr2;
                // The arguments are swapped so higher scores sort first, putting the closest ratio
                // at the head of the list.
                return Float.compare(scoreB, scoreA);
            default:
                Ordering order = (Ordering) this.source;
                Iterator iterA = ((Group) a).members.iterator();
                // An empty group has no minimum and throws, so every group being compared must
                // have at least one member.
                if (!iterA.hasNext()) {
                    throw new NoSuchElementException();
                }
                Integer minA = order.order.indexOf((Element) iterA.next());
                while (iterA.hasNext()) {
                    Integer next = order.order.indexOf((Element) iterA.next());
                    if (minA.compareTo(next) > 0) {
                        minA = next;
                    }
                }
                Iterator iterB = ((Group) b).members.iterator();
                if (!iterB.hasNext()) {
                    throw new NoSuchElementException();
                }
                Integer minB = order.order.indexOf((Element) iterB.next());
                while (iterB.hasNext()) {
                    Integer next2 = order.order.indexOf((Element) iterB.next());
                    if (minB.compareTo(next2) > 0) {
                        minB = next2;
                    }
                }
                // Each group ranks by its lowest member position; e.g. members at positions 5 and
                // 2 rank the group at 2.
                return Comparisons.compareValues(minA, minB);
        }
    }
}
