/*
 * Describes one ticket order: id, state, booking date, line, station names, departure date and
 * time, unit, discount and total prices, ticket count, a pass string and an estimate value.
 * GetOrderList turns a JSON array into a list of orders through the fifteen-argument constructor.
 * Parsed orders therefore keep null station ids and seat number. The three constructors fill
 * overlapping subsets of the fields, and the one used decides which fields stay null or 0. The
 * state constants name three values of orderState.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order  implements Serializable{
    /**
     * Named orderState values are -1, 0 and 4; any other oState value from the JSON is stored
     * unchanged, since nothing in this class checks the range.
     */
    public static final int ORDER_STATE_FAIL = -1;
    public static final int ORDER_STATE_WAITPAY = 0;
    public static final int ORDER_STATE_SUCC = 4 ;

    private String orderID;
    private int orderState;
    private String orderDate;
    private String orderLineno;
    private String orderFromStaName;
    private String orderToStaName;
    private String orderSendDate;
    private String orderSendTime;
    private float orderzhePrice;
    private float orderprcprice;
    private float orderTotPrice;
    private float orderzhe;
    private int  orderTktNum;
    private String orderPass;
    /**
     * Set only by the fifteen- and eleven-argument constructors and its setter; toString does not
     * print it.
     */
    private int estimate;
    
    private String orderFromStaId;
    private String orderToStaId;
    private String orderSeatNum;
    
    /**
     * Lists every field except estimate, so two orders differing only in estimate print
     * identically.
     */
    @Override
    public String toString() {
        return "Order [orderID=" + orderID + ", orderDate=" + orderDate + ", orderLineno=" + orderLineno
                + ", orderFromStaId=" + orderFromStaId + ", orderFromStaName=" + orderFromStaName + ", orderToStaId="
                + orderToStaId + ", orderToStaName=" + orderToStaName + ", orderSendDate=" + orderSendDate
                + ", orderSendTime=" + orderSendTime + ", orderzhePrice=" + orderzhePrice + ", orderprcprice="
                + orderprcprice + ", orderTotPrice=" + orderTotPrice + ", orderzhe=" + orderzhe + ", orderTktNum="
                + orderTktNum + ", orderSeatNum=" + orderSeatNum + ", orderState=" + orderState + ", orderPass="
                + orderPass + "]";
    }

    /**
     * Leaves every number 0, so orderState here equals ORDER_STATE_WAITPAY until it is set.
     */
    public Order(){
        super();
    }
    
 
    /**
     * The only constructor that sets orderFromStaId, orderToStaId and orderSeatNum, and it leaves
     * estimate at 0. Here orderState comes after the seat number, while the other two overloads
     * take it second.
     */
    public Order(String orderID, String orderDate, String orderLineno, String orderFromStaId, String orderFromStaName,
            String orderToStaId, String orderToStaName, String orderSendDate, String orderSendTime,
            float orderzhePrice, float orderprcprice, float orderTotPrice, float orderzhe, int orderTktNum,
            String orderSeatNum, int orderState, String orderPass) {
        super();
        this.orderID = orderID;
        this.orderDate = orderDate;
        this.orderLineno = orderLineno;
        this.orderFromStaId = orderFromStaId;
        this.orderFromStaName = orderFromStaName;
        this.orderToStaId = orderToStaId;
        this.orderToStaName = orderToStaName;
        this.orderSendDate = orderSendDate;
        this.orderSendTime = orderSendTime;
        this.orderzhePrice = orderzhePrice;
        this.orderprcprice = orderprcprice;
        this.orderTotPrice = orderTotPrice;
        this.orderzhe = orderzhe;
        this.orderTktNum = orderTktNum;
        this.orderSeatNum = orderSeatNum;
        this.orderState = orderState;
        this.orderPass = orderPass;
    }
    /**
     * The form GetOrderList uses; it sets every field except the two station ids and the seat
     * number.
     */
    public Order(String orderID, int orderState, String orderDate, String orderLineno, String orderFromStaName, String orderToStaName,
            String orderSendDate, String orderSendTime, float orderzhePrice, float orderprcprice,
            float orderTotPrice, float orderzhe, int orderTktNum, String orderPass, int estimate) {
        super();
        this.orderID = orderID;
        this.orderState = orderState;
        this.orderDate = orderDate;
        this.orderLineno = orderLineno;
        this.orderFromStaName = orderFromStaName;
        this.orderToStaName = orderToStaName;
        this.orderSendDate = orderSendDate;
        this.orderSendTime = orderSendTime;
        this.orderzhePrice = orderzhePrice;
        this.orderprcprice = orderprcprice;
        this.orderTotPrice = orderTotPrice;
        this.orderzhe = orderzhe;
        this.orderTktNum = orderTktNum;
        this.orderPass = orderPass;
        this.estimate = estimate;
    }
    
    /**
     * Keeps only the total price: orderzhePrice, orderprcprice and orderzhe stay 0.0f, and
     * orderPass, station ids and seat number stay null.
     */
    public Order(String orderID, int orderState, String orderDate, String orderLineno, String orderFromStaName,
            String orderToStaName,
            String orderSendDate, String orderSendTime, float orderTotPrice, int orderTktNum, int estimate) {
        super();
        this.orderID = orderID;
        this.orderState = orderState;
        this.orderDate = orderDate;
        this.orderLineno = orderLineno;
        this.orderFromStaName = orderFromStaName;
        this.orderToStaName = orderToStaName;
        this.orderSendDate = orderSendDate;
        this.orderSendTime = orderSendTime;
        this.orderTotPrice = orderTotPrice;
        this.orderTktNum = orderTktNum;
        this.estimate = estimate;
    }

    public String getOrderID() {
        return orderID;
    }
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
    public String getOrderDate() {
        return orderDate;
    }
    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
    public String getOrderLineno() {
        return orderLineno;
    }
    public void setOrderLineno(String orderLineno) {
        this.orderLineno = orderLineno;
    }
    public String getOrderFromStaId() {
        return orderFromStaId;
    }
    public void setOrderFromStaId(String orderFromStaId) {
        this.orderFromStaId = orderFromStaId;
    }
    public String getOrderFromStaName() {
        return orderFromStaName;
    }
    public void setOrderFromStaName(String orderFromStaName) {
        this.orderFromStaName = orderFromStaName;
    }
    public String getOrderToStaId() {
        return orderToStaId;
    }
    public void setOrderToStaId(String orderToStaId) {
        this.orderToStaId = orderToStaId;
    }
    public String getOrderToStaName() {
        return orderToStaName;
    }
    public void setOrderToStaName(String orderToStaName) {
        this.orderToStaName = orderToStaName;
    }
    public String getOrderSendDate() {
        return orderSendDate;
    }
    public void setOrderSendDate(String orderSendDate) {
        this.orderSendDate = orderSendDate;
    }
    public String getOrderSendTime() {
        return orderSendTime;
    }
    public void setOrderSendTime(String orderSendTime) {
        this.orderSendTime = orderSendTime;
    }
    public float getOrderzhePrice() {
        return orderzhePrice;
    }
    public void setOrderzhePrice(float orderzhePrice) {
        this.orderzhePrice = orderzhePrice;
    }
    public float getOrderprcprice() {
        return orderprcprice;
    }
    public void setOrderprcprice(float orderprcprice) {
        this.orderprcprice = orderprcprice;
    }
    public float getOrderTotPrice() {
        return orderTotPrice;
    }
    public void setOrderTotPrice(float orderTotPrice) {
        this.orderTotPrice = orderTotPrice;
    }
    public float getOrderzhe() {
        return orderzhe;
    }
    public void setOrderzhe(float orderzhe) {
        this.orderzhe = orderzhe;
    }
    public int getOrderTktNum() {
        return orderTktNum;
    }
    public void setOrderTktNum(int orderTktNum) {
        this.orderTktNum = orderTktNum;
    }
    public String getOrderSeatNum() {
        return orderSeatNum;
    }
    public void setOrderSeatNum(String orderSeatNum) {
        this.orderSeatNum = orderSeatNum;
    }
    public int getOrderState() {
        return orderState;
    }
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }
    public String getOrderPass() {
        return orderPass;
    }
    public void setOrderPass(String orderPass) {
        this.orderPass = orderPass;
    }
    public int getEstimate() {
        return estimate;
    }
    public void setEstimate(int estimate) {
        this.estimate = estimate;
    }
    
    /**
     * Works like Line.GetLineList: one Order per array element, with any JSONException printed and
     * swallowed. It returns the orders added before the failure, so the result is never null but
     * may be empty. A non-object element raises a ClassCastException that is not caught here.
     */
    public static List<Order> GetOrderList(String jsonstr){
        List<Order> orders = new ArrayList<Order>();
        try {
                    JSONArray arr = new JSONArray(jsonstr);
                    for (int i = 0; i < arr.length(); i++) {  
                        JSONObject temp = (JSONObject) arr.get(i);
                        // Arguments must follow the fifteen-argument constructor exactly: state
                        // second, then the prices as discount price, unit price, total and
                        // discount. Any of the fifteen keys missing throws JSONException and stops
                        // the loop, dropping that order and every later one.
                        Order order = new Order(
                                                        temp.getString("fID"), 
                                                        temp.getInt("oState"), 
                                                        temp.getString("fromDate"),   
                                                        temp.getString("busNum"),
                                                        temp.getString("sendPortName"), 
                                                        temp.getString("endPortName"), 
                                                        temp.getString("sendDate"), 
                                                        temp.getString("sendTime"), 
                                                        StringUtils.toFloat(temp.getString("zheprice"),0.0f),
                                                        StringUtils.toFloat(temp.getString("price"),0.0f),
                                                        StringUtils.toFloat(temp.getString("totPrice"),0.0f),
                                                        StringUtils.toFloat(temp.getString("zhekou"),0.0f), 
                                                        StringUtils.toInt(temp.getString("billNum"),0), 
                                                        temp.getString("tckpass"), 
                                                        StringUtils.toInt(temp.getString("est"), 0)
                                                        );
                        // Reached only after all fifteen reads succeed, so a partly read order
                        // never enters the list.
                        orders.add(order);
                   }  
         } catch (JSONException e) {  
              e.printStackTrace();
            }
             return orders;
            }
}
