/*
 * Holds a list of knowledge classes. Each KnowledgeClass is an id and name pair that cannot change
 * once built, because it exposes getters only.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class KnowledgeClassEn extends BaseEntity {
    public List<KnowledgeClass> items;

    public static class KnowledgeClass {
        private int id;
        private String name;

        /**
         * The no-argument form leaves id at 0 and name null.
         */
        public KnowledgeClass() {
        }

        public KnowledgeClass(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
