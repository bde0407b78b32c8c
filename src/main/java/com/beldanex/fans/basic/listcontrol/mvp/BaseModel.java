/*
 * Abstract root for models that fill themselves from an IValue item through parseModel; it adds no
 * members of its own.
 */
package com.beldanex.fans.basic.listcontrol.mvp;

import com.beldanex.fans.basic.listcontrol.data.IValue;

public abstract class BaseModel<D extends IValue> implements IContract.Model<D>{
}
