package com.lorretor.android.parser;

import java.util.List;
import java.util.Map;

public interface Parser<Result, InputType, ListInputType> {

	/** Creates an instance with the class's no-arg constructor and fills it. */
	Result parse(Class inDataClass, InputType inData);

	/** Fills an existing object. */
	void parse(Result objectToParse, InputType data);

	<P extends List<Result>> P parseList(Class listClass, Class inDataClass, ListInputType inData);

	/** Builds the value for a Map-typed field. */
	<Q extends Map> Q parseMap(FieldWrapper field, InputType inData);

	<P> P[] parseArray(Class<P> arrayClass, ListInputType inData);
}
