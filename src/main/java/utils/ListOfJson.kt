/*
 * Describes the generic type List<T> for a runtime class, with no owner type, so reflection-based
 * parsing such as JSON mapping can get the element type that erasure hides.
 */
package utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ListOfJson<T>(wrapper: Class<T>) : ParameterizedType {
    private val wrapped: Class<*> = wrapper

    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(wrapped)
    }

    override fun getRawType(): Type {
        return List::class.java
    }

    override fun getOwnerType(): Type? {
        return null
    }

}
