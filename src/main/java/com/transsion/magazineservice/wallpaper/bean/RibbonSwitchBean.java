package com.transsion.magazineservice.wallpaper.bean;

/**
 * Answer of the ribbon switch request: whether the ribbon and the custom-tab landing page apply to
 * this device (1) or not (0).
 */
public class RibbonSwitchBean {

    public static class DataDTO {

        private int matched;
        private int cctMatched;

        public int getMatched() {
            return matched;
        }

        public void setMatched(int matched) {
            this.matched = matched;
        }

        public int getCctMatched() {
            return cctMatched;
        }

        public void setCctMatched(int cctMatched) {
            this.cctMatched = cctMatched;
        }
    }

    private Integer status;
    private DataDTO data;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }
}
