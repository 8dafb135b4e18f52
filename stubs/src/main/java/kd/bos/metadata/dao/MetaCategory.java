// Stand-in for the platform's metadata category.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
