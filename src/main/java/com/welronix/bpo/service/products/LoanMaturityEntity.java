/*
 * Models the response of ProductService.getLoanMaturity: a field description (code, type, label,
 * name), its options as name/value pairs, and a ConstraintRuleEntity. Lists and the nested rule
 * stay null when their keys are absent, so callers must check them before iterating.
 */
package com.welronix.bpo.service.products;

import com.solmero.android.network.Entity;

import java.util.List;

public class LoanMaturityEntity implements Entity {

    private ConstraintRuleEntity constraintRule;
    private List<OptionsItem> options;

    private String fieldCode;
    private String fieldType;
    private String label;
    private String name;

    public ConstraintRuleEntity getConstraintRule() {
        return constraintRule;
    }

    public List<OptionsItem> getOptions() {
        return options;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }


    public static class OptionsItem implements Entity {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
    
}
