/*
 * Holds a red-packet bill history as a nested model: the root wraps one bill_detail, which wraps a
 * list of entries, each with a type name, a creation time as text, an operation type and an
 * amount. Readers go from the root to getBill_detail() and then to getData(). Each level stays
 * null until it is set, so every step needs a null check.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MineAssetsRedpackBean {

    private BillDetailBean bill_detail;

    public BillDetailBean getBill_detail() {
        return bill_detail;
    }

    public void setBill_detail(BillDetailBean bill_detail) {
        this.bill_detail = bill_detail;
    }

    @Keep
    public static class BillDetailBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * operation_type 1 is income, any other value is spending.
         */
        @Keep
        public static class DataBean {

            private String type_name;
            private String created;
            private int operation_type;
            /**
             * The amount is a float, so values such as 0.1 are not stored exactly; format it for
             * display rather than printing it raw.
             */
            private float action_bills;

            public String getType_name() {
                return type_name;
            }

            public void setType_name(String type_name) {
                this.type_name = type_name;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public int getOperation_type() {
                return operation_type;
            }

            public void setOperation_type(int operation_type) {
                this.operation_type = operation_type;
            }

            public float getAction_bills() {
                return action_bills;
            }

            public void setAction_bills(float action_bills) {
                this.action_bills = action_bills;
            }
        }
    }
}
