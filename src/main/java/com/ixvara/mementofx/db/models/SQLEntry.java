package com.ixvara.mementofx.db.models;

// One row of a query result.
public record SQLEntry(Entry item) {}
