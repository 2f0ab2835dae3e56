/*
 * Implements Parser for any result and input types with no behaviour: the lookup parse, parseList,
 * parseMap and parseArray each return null, and the in-place parse leaves its object unchanged.
 */
package com.lorretor.android.parser.xml;

import com.lorretor.android.parser.FieldWrapper;
import com.lorretor.android.parser.Parser;

import java.util.List;
import java.util.Map;

public class XmlDataParser<Result, InputType, ListInputType> implements Parser<Result,InputType,ListInputType> {
	/**
	 * Keeps no state, so any instance acts like any other.
	 */
	public XmlDataParser() {}
	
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
