// Stand-in for the platform's class kd.bos.dataentity.entity.DynamicObjectCollection: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
