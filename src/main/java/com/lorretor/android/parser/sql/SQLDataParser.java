/*
 * Implements Parser with no behaviour: the lookup parse, parseList, parseMap and parseArray each
 * return null, and the in-place parse leaves its object as it was.
 */
package com.lorretor.android.parser.sql;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class SQLDataParser<Result, InputType, ListInputType>  implements Parser<Result, InputType, ListInputType> {
    /**
     * Static, so one value is shared by every instance and every subclass.
     */
    public static String tablename = "";
    public static String queryid = "_id";
    protected int _id = 0;
    /**
     * Holds a single entry, the same text as queryid's initial value.
     */
    protected String[] fieldsRay = {"_id"};


    public SQLDataParser() {}

    @Override
    public Result parse(Class inDataClass, InputType inData) {
        return null;
    }

    @Override
    public void parse(Result objectToParse, InputType data) {

    }

    @Override
    public <P extends List<Result>> P parseList(Class listClass, Class inDataClass, ListInputType inData) {
        return null;
    }

    @Override
    public <Q extends Map> Q parseMap(FieldWrapper field, InputType inData) {
        return null;
    }

    @Override
    public <P> P[] parseArray(Class<P> arrayClass, ListInputType inData) {
        return null;
    }

}
