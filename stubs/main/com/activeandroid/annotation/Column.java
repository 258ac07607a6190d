// Stand-in replacement for the ActiveAndroid ORM, which no registry serves.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    /** The column name; empty means the field name. */
    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Groups of columns that are unique together, one UNIQUE(...) constraint per group. */
    String[] uniqueGroups() default {};

    /** The conflict action of each group in uniqueGroups, by index. */
    ConflictAction[] onUniqueConflicts() default {};
}
