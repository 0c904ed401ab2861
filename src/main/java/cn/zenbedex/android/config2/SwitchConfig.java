/*
 * Holds boolean feature switches, each starting on and tagged with a numeric id through a
 * ThrowingSupplier annotation. addSwitch records an id and then uses reflection to turn off every
 * field tagged with that id. The isSwitch getters read those fields, and getSwitchIds hands back
 * the recorded ids. No code here turns a switch back on.
 */
package cn.zenbedex.android.config2;

import cn.zenbedex.android.switches.SwitchProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SwitchConfig implements SwitchProvider {

    public SwitchConfig() {

    }

    /**
     * The annotation value, not the field name, is what disableSwitch matches on, so a field is
     * turned off only through its annotation number.
     */
    @ThrowingSupplier(70)
    public  boolean switch70 = true;
    @ThrowingSupplier(31)
    public  boolean switch31 = true;
    @ThrowingSupplier(26)
    public  boolean switch26 = true;
    @ThrowingSupplier(82)
    public  boolean switch82 = true;
    @ThrowingSupplier(102)
    public  boolean switch102= true;
    @ThrowingSupplier(17)
    public  boolean switch17 = true;
    @ThrowingSupplier(15)
    public  boolean switch15 = true;
    @ThrowingSupplier(49)
    public  boolean switch49 = true;
    @ThrowingSupplier(103)
    public  boolean switch103 = true;
    @ThrowingSupplier(101)
    public  boolean switch101 = true;
    @ThrowingSupplier(22)
    public  boolean switch22 = true;
    @ThrowingSupplier(41)
    public  boolean switch41 = true;
    @ThrowingSupplier(9)
    public  boolean switch9 = true;
    @ThrowingSupplier(23)
    public  boolean switch23 = true;
    @ThrowingSupplier(19)
    public  boolean switch19 = true;
    @ThrowingSupplier(30)
    public  boolean switch30 = true;
    @ThrowingSupplier(28)
    public  boolean switch28 = true;
    @ThrowingSupplier(36)
    public  boolean switch36 = true;
    @ThrowingSupplier(29)
    public  boolean switch29 = true;
    @ThrowingSupplier(40)
    public  boolean switch40 = true;
    @ThrowingSupplier(37)
    public  boolean switch37 = true;
    @ThrowingSupplier(38)
    public  boolean switch38 = true;
    @ThrowingSupplier(39)
    public  boolean switch39 = true;
    @ThrowingSupplier(105)
    public  boolean switch105 = true;

    /**
     * A copy-on-write list, so ids can be added while another thread iterates them without a
     * ConcurrentModificationException.
     */
    public List switchIds = new CopyOnWriteArrayList();

    // Turns off every field whose annotation carries the given switch id.
    private void disableSwitch(Integer switchId) {

        try {
            // Only fields declared on the runtime class are scanned, so fields declared in a
            // superclass are never turned off.
            Field[] declaredFields = this.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                ThrowingSupplier annotation = field.getAnnotation(ThrowingSupplier.class);
                if (annotation != null && switchId == annotation.value()) {
                    field.setAccessible(true);
                    // Any exception from reflection is caught below and dropped, which ends the
                    // scan early and leaves the remaining fields as they were.
                    field.set(this, false);
                }
            }
        } catch (Exception e) {
        }


    }

    @Override
    public boolean isSwitch36() {
        return switch36;
    }

    @Override
    public boolean isSwitch28() {
        return switch28;
    }

    @Override
    public boolean isSwitch38() {
        return switch38;
    }

    @Override
    public boolean isSwitch37() {
        return switch37;
    }

    @Override
    public boolean isSwitch39() {
        return switch39;
    }

    @Override
    public boolean isSwitch105() {
        return switch105;
    }

    @Override
    public boolean isSwitch41() {
        return switch41;
    }

    @Override
    public boolean isSwitch40() {
        return switch40;
    }

    @Override
    public boolean isSwitch30() {
        return switch30;
    }

    @Override
    public boolean isSwitch31() {
        return switch31;
    }

    /**
     * For example, addSwitch(36) appends 36 to switchIds, sets switch36 to false, and isSwitch36
     * then returns false. An id matching no field is still recorded, and a repeated id is appended
     * again.
     */
    public void addSwitch(Integer switchId) {
        switchIds.add(switchId);
        disableSwitch(switchId);
    }

    @Override
    public List getSwitchIds() {
        // Returns the live list itself, so callers see later additions.
        return switchIds;
    }
}
