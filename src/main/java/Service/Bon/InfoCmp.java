/*
 * A Serializable holder for three double values, cmpMaxDate, stockMaxDate and cmp, each changed
 * only through its setter.
 */
package Service.Bon;

import java.io.Serializable;

public class InfoCmp implements Serializable {
    /**
     * All three start at 0, so a value that was never set reads as 0 rather than showing that it
     * is absent.
     */
    private double  cmpMaxDate=0,stockMaxDate=0,cmp=0;

    public double getCmpMaxDate() {
        return cmpMaxDate;
    }

    public void setCmpMaxDate(double cmpMaxDate) {
        this.cmpMaxDate = cmpMaxDate;
    }

    public double getStockMaxDate() {
        return stockMaxDate;
    }

    public void setStockMaxDate(double stockMaxDate) {
        this.stockMaxDate = stockMaxDate;
    }

    public double getCmp() {
        return cmp;
    }

    public void setCmp(double cmp) {
        this.cmp = cmp;
    }

    @Override
    public String toString() {
        return "InfoCmp{" + "cmpMaxDate=" + cmpMaxDate + ", stockMaxDate=" + stockMaxDate + ", cmp=" + cmp + '}';
    }
    
}
