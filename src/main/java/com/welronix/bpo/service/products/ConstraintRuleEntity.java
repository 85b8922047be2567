/*
 * Models the constraint rule attached to a LoanMaturityEntity: a list of dependent field names and
 * a list of rules, each pairing a condition string and an index with name/value items. Nothing
 * here evaluates conditions or sorts rules, so list order is the JSON order.
 */
package com.welronix.bpo.service.products;

import com.solmero.android.network.Entity;

import java.util.List;

public class ConstraintRuleEntity implements Entity {

    private List<String> dependentFields;
    private List<RulesItem> rules;

    public List<String> getDependentFields() {
        return dependentFields;
    }

    public List<RulesItem> getRules() {
        return rules;
    }

    public static class RulesItem implements Entity {
        private String condition;
        /**
         * If it is absent from the JSON, index reads as 0, the same as an explicit 0.
         */
        private int index;
        private List<ValueItem> value;

        public String getCondition() {
            return condition;
        }

        public int getIndex() {
            return index;
        }

        public List<ValueItem> getValue() {
            return value;
        }

        public static class ValueItem implements Entity {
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
}
