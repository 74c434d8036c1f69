/*
 * General holder with four strings ch1 to ch4, two date strings and four doubles mont1 to mont4,
 * each with its own getter and setter. The two-argument constructor sets only date_1 and date_2;
 * the rest start as null or 0.0.
 */
package QuaroRo;

import java.io.Serializable;

public class Objet implements Serializable {

    private String ch1;
    private String ch2;
    private String ch3;
    private String ch4;
    /**
     * Dates are plain strings with no parsing, so the class does not check that date_1 comes
     * before date_2.
     */
    private String date_1;
    private String date_2;
    private double mont1;
    private double mont2;
    private double mont3;
    private double mont4;

    public String getCh1() {
        return ch1;
    }

    public void setCh1(String ch1) {
        this.ch1 = ch1;
    }

    public String getCh2() {
        return ch2;
    }

    public void setCh2(String ch2) {
        this.ch2 = ch2;
    }

    public String getCh3() {
        return ch3;
    }

    public void setCh3(String ch3) {
        this.ch3 = ch3;
    }

    public String getCh4() {
        return ch4;
    }

    public void setCh4(String ch4) {
        this.ch4 = ch4;
    }

    public String getDate_1() {
        return date_1;
    }

    public void setDate_1(String date_1) {
        this.date_1 = date_1;
    }

    public String getDate_2() {
        return date_2;
    }

    public void setDate_2(String date_2) {
        this.date_2 = date_2;
    }

    public double getMont1() {
        return mont1;
    }

    public void setMont1(double mont1) {
        this.mont1 = mont1;
    }

    public double getMont2() {
        return mont2;
    }

    public void setMont2(double mont2) {
        this.mont2 = mont2;
    }

    public double getMont3() {
        return mont3;
    }

    public void setMont3(double mont3) {
        this.mont3 = mont3;
    }

    public double getMont4() {
        return mont4;
    }

    public void setMont4(double mont4) {
        this.mont4 = mont4;
    }

    public Objet() {
    }

    /**
     * Arguments are taken in the order date_1 then date_2; swapping them at the call site stores
     * them swapped.
     */
    public Objet(String date_1, String date_2) {
        this.date_1 = date_1;
        this.date_2 = date_2;
    }
}
