/*
 * Carries the user's coin records, wrapped in one detail object that holds a list of entries. Each
 * entry has a type name, a creation time, an operation type and an amount. Only accessors are
 * present, and @Keep guards the nested classes against code shrinking.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MineAssetsCoinsBean {

    /**
     * Wrapper around the record list, null if absent.
     */
    private CoinDetailBean coin_detail;

    public CoinDetailBean getCoin_detail() {
        return coin_detail;
    }

    public void setCoin_detail(CoinDetailBean coin_detail) {
        this.coin_detail = coin_detail;
    }

    @Keep
    public static class CoinDetailBean {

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
            /**
             * Creation time kept as a string, not parsed here.
             */
            private String created;
            private int operation_type;
            /**
             * Coin amount of the record as a plain int, 0 when unset.
             */
            private int action_coins;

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

            public int getAction_coins() {
                return action_coins;
            }

            public void setAction_coins(int action_coins) {
                this.action_coins = action_coins;
            }
        }
    }
}
