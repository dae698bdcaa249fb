/*
 * Builds a per-report row type by cloning an existing dynamic object type and giving every report
 * column a property on it, reusing the source type's property when one matches the column's field
 * key and otherwise creating one from the column's declared field type. Columns are processed in
 * two passes over the same list: the first resolves or creates each column's own property, and the
 * second links columns that point at a reference basedata property on the new type. Each pass also
 * marks columns that refer to organisations. Created basedata-style properties get a companion id
 * property registered next to them on the type. Any failure while resolving a column is rethrown
 * as a system-error KDException.
 */
package kd.bos.mvc.report;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.MulComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TextReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportPropUtil {
    /**
     * Leaves itemType itself unchanged: columns are registered on a clone, and the columns in the
     * list are updated in place with their resolved properties, so the caller gets both the new
     * type and mutated columns.
     */
    public static DynamicObjectType createReportType(DynamicObjectType itemType, List<ReportColumn> columns) {
        try {
            DynamicObjectType newType = (DynamicObjectType)itemType.clone();

            registerMissingProperty(newType, itemType, columns);
            return newType;
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, BosErrorCode.systemError, new Object[] { e });
        }
    }

    /**
     * The second loop must run after the first has finished, so that a refBasedataProp naming a
     * property created for any column in the list, including a later one, is already on the new
     * type when it is looked up.
     */
    private static void registerMissingProperty(DynamicObjectType itemType, DynamicObjectType srcType, List<ReportColumn> columns) {
        for (ReportColumn col : columns) {
            registerMissingProperty(itemType, srcType, col);
        }

        for (ReportColumn col : columns) {
            regMissRefBasedataProp(itemType, srcType, col);
        }
    }

    /**
     * Any exception, including one from metadata lookup during property creation, is wrapped in a
     * KDException with systemError, so one bad column aborts the whole report type.
     */
    private static void registerMissingProperty(DynamicObjectType itemType, DynamicObjectType srcType, ReportColumn column) {
        try {
            ReportColumn col = column;
            DynamicProperty prop = null;

            // The lookup goes to the source type, not the clone, so only fields the source already
            // declared count as existing; a column without a field key always falls through to
            // creation.
            if (col.getFieldKey() != null) {
                prop = srcType.getProperty(col.getFieldKey());
            }

            // createProperty returns null for a column with no field type or an unrecognised one;
            // the column is then left without a field property by this pass.
            if (prop == null) {
                prop = createProperty(itemType, col);
            }

            if (prop != null) {
                col.setFieldProperty(prop);
            }


            // Runs even when prop is null; then neither instanceof test matches and the column is
            // left unchanged.
            setRefOrg(prop, column);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * An OrgProp marks the column as org-referencing and copies its org functions; a basedata or
     * multi-basedata property only sets the flag, and only when its base entity id is exactly
     * "bos_org".
     */
    private static void setRefOrg(DynamicProperty prop, ReportColumn column) {
        if (prop instanceof OrgProp) {
            column.setRefOrg(true);
            column.setOrgFuncs(((OrgProp)prop).getOrgFunc());
        } else {
            String controlKey = null;
            if (prop instanceof BasedataProp) {
                BasedataProp baseProp = (BasedataProp)prop;
                controlKey = baseProp.getBaseEntityId();
            } else if (prop instanceof MulBasedataProp) {
                MulBasedataProp mulBaseProp = (MulBasedataProp)prop;
                controlKey = mulBaseProp.getBaseEntityId();
            }


            // Comparing from the literal side keeps a null controlKey, as for plain fields, from
            // throwing.
            if ("bos_org".equals(controlKey)) {
                column.setRefOrg(true);
            }
        }
    }




    /**
     * Resolves the column's refBasedataProp against the new type, which by now holds every
     * property created in the first pass.
     */
    private static void regMissRefBasedataProp(DynamicObjectType type, DynamicObjectType srcType, ReportColumn column) {
        try {
            ReportColumn col = column;
            if (col.getRefBasedataProp() != null) {
                DynamicProperty prop = type.getProperty(col
                        .getRefBasedataProp());
                // A field property found or created in the first pass is kept; the referenced
                // property only fills a column that has none yet.
                if (prop != null && col.getFieldProperty() == null) {
                    col.setFieldProperty(prop);
                }

                // Org marking follows the referenced property even when the column already had its
                // own, so a column can become org-referencing through its reference alone.
                setRefOrg(prop, column);
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * Returns the property registered on the type, or an existing column property left
     * unregistered when the type already has a property under that property's current name.
     */
    private static DynamicProperty createProperty(DynamicObjectType type, ReportColumn col) {
        if (col.getFieldType() == null) {
            return null;
        }
        Object fieldProperty = col.getFieldProperty();
        // When the column already carries a field property, the switch is skipped and that
        // property is used as it is, only renamed and registered below.
        if (fieldProperty == null) {
            switch (col.getFieldType()) {
                case "text":
                    TextProp textProp = new TextProp();
                    if (col instanceof TextReportColumn) {
                        TextReportColumn textReportColumn = (TextReportColumn)col;
                        textProp.setPassword(textReportColumn.isPassword());
                    }
                    fieldProperty = textProp;
                    break;
                case "integer":
                    fieldProperty = new IntegerProp();
                    break;
                case "bigint":
                    fieldProperty = new BigIntProp();
                    break;
                case "decimal":
                    DecimalProp decimalProp = new DecimalProp();
                    decimalProp.setScale(col.getScale());
                    fieldProperty = decimalProp;
                    break;
                case "amount":
                    AmountProp amountProp = new AmountProp();
                    amountProp.setControlPropName(col.getCurrencyField());
                    fieldProperty = amountProp;
                    break;
                case "price":
                    PriceProp priceProp = new PriceProp();
                    priceProp.setControlPropName(col.getCurrencyField());
                    fieldProperty = priceProp;
                    break;
                case "qty":
                    QtyProp qtyProp = new QtyProp();

                    qtyProp.setControlPropName(col.getMeasureUnitField());
                    fieldProperty = qtyProp;
                    break;
                case "combofield":
                    Object comboProp = new ComboProp();
                    // A MulComboReportColumn gets a MulComboProp instead; the combo items are
                    // copied only when the column is a ComboReportColumn, otherwise the property
                    // has none.
                    if (col instanceof MulComboReportColumn) {
                        comboProp = new MulComboProp();
                    }

                    if (col instanceof ComboReportColumn) {
                        ComboReportColumn comboColumn = (ComboReportColumn)col;
                        ((ComboProp)comboProp).setComboItems(comboColumn.getComboItems());
                    }

                    fieldProperty = comboProp;
                    break;
                case "boolean":
                case "checkbox":
                    fieldProperty = new BooleanProp();
                    break;
                case "date":
                    fieldProperty = new DateProp();
                    break;
                case "assistant":
                    AssistantProp assistantProp = new AssistantProp();
                    initBasedataProp(assistantProp, col);
                    fieldProperty = assistantProp;
                    break;
                case "basedata":
                    BasedataProp bdp = new BasedataProp();
                    // The entity id is compared case-insensitively, so "BD_Currency" also yields a
                    // CurrencyProp; any other entity id keeps the plain BasedataProp.
                    if ("bd_measureunits".equalsIgnoreCase(col.getEntityId())) {
                        bdp = new UnitProp();
                    } else if ("bd_currency".equalsIgnoreCase(col.getEntityId())) {
                        bdp = new CurrencyProp();
                    }
                    initBasedataProp(bdp, col);
                    fieldProperty = bdp;
                    break;
                case "unit":
                    UnitProp unitProp = new UnitProp();
                    initBasedataProp(unitProp, col);
                    fieldProperty = unitProp;
                    break;
                case "currency":
                    CurrencyProp currencyProp = new CurrencyProp();
                    // A blank entity id is replaced with "bd_currency" on the column itself before
                    // metadata lookup, so the column keeps that default afterwards.
                    if (StringUtils.isBlank(col.getEntityId())) {
                        col.setEntityId("bd_currency");
                    }
                    initBasedataProp(currencyProp, col);
                    fieldProperty = currencyProp;
                    break;
                case "flex":
                    FlexProp flexp = new FlexProp();
                    initBasedataProp(flexp, col);
                    fieldProperty = flexp;
                    break;
                case "formula":
                    FormulaProp pf = new FormulaProp();
                    pf.setFormula(col.getFormula());
                    fieldProperty = pf;
                    break;
                // Pictures have no dedicated property here and are held as plain text values.
                case "picture":
                    fieldProperty = new TextProp();
                    break;
            }

        }
        if (fieldProperty != null && type.getProperty(((DynamicProperty)fieldProperty).getName()) == null) {
            // A date index prefixes the key, so columns sharing a field key stay distinct:
            // dateIndex 3 with field key "qty" gives "3_qty", and with no date index the name is
            // just "qty".
            String name = (col.getDateIndex() != null) ? (col.getDateIndex() + "_" + col.getFieldKey()) : col.getFieldKey();
            ((DynamicProperty)fieldProperty).setName(name);
            ((DynamicProperty)fieldProperty).setDisplayName(col.getCaption());
            type.addProperty((DynamicProperty)fieldProperty);
            // The property is read back from the type by its new name and that instance is stored
            // on the column and returned.
            fieldProperty = type.getProperty(((DynamicProperty)fieldProperty).getName());
            col.setFieldProperty((DynamicProperty)fieldProperty);
            // basedata fields also need their id property registered on the type
            if (fieldProperty instanceof BasedataProp) {
                // Covers every property built through initBasedataProp, since assistant, unit,
                // currency and flex properties are all passed there as BasedataProp; the id
                // property, first named fieldKey_Id, is renamed to follow any date index prefix,
                // e.g. "3_org" gets "3_org_Id".
                DynamicProperty refIdProp = ((BasedataProp)fieldProperty).getRefIdProp();
                refIdProp.setName(((DynamicProperty)fieldProperty).getName() + "_Id");
                type.addProperty(refIdProp);
                ((BasedataProp)fieldProperty).setRefIdProp(type.getProperty(refIdProp.getName()));
            }
        }
        return (DynamicProperty)fieldProperty;
    }




    /**
     * Loads the referenced entity's metadata by the column's entity id, so the id property's type
     * matches that entity's primary key: a LongProp key gives a LongProp id, any other key a
     * VarcharProp.
     */
    private static void initBasedataProp(BasedataProp p, ReportColumn col) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(col.getEntityId());
        p.setComplexType(entityType);
        p.setBaseEntityId(col.getEntityId());
        p.setRefIdPropName(col.getFieldKey() + "_Id");
        Object idProp;
        // The id property is only attached to p here; createProperty later renames it and adds it
        // to the type.
        if (entityType.getPrimaryKey() instanceof LongProp) {
            idProp = new LongProp();
        } else {
            idProp = new VarcharProp();
        }
        ((PKFieldProp)idProp).setName(col.getFieldKey() + "_Id");
        p.setRefIdProp((IDataEntityProperty)idProp);
        p.setDisplayProp(col.getDisplayProp());
    }
}
