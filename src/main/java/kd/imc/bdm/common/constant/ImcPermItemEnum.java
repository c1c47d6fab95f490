package kd.imc.bdm.common.constant;

/**
 * The permission items the invoicing forms check before an operation.
 */
public enum ImcPermItemEnum {
    ITEM_NEW, ITEM_EDIT, ITEM_SAVE
}
