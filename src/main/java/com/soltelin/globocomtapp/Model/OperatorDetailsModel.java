/*
 * Holds biller, service, operator, service type and operator name as strings that default to
 * empty.
 */
package com.soltelin.globocomtapp.Model;

public class OperatorDetailsModel {
    public String billerid = "";
    public String serviceid = "";
    public String operatorid = "";
    public String serviceType = "";
    public String operator_name = "";
}
