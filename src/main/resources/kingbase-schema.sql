-- Nacos 2.4 config tables for KingBase (the tables the KingBase mappers use)
CREATE TABLE config_info (
    id bigserial PRIMARY KEY,
    data_id varchar(255) NOT NULL,
    group_id varchar(128),
    content text NOT NULL,
    md5 varchar(32),
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now(),
    src_user text,
    src_ip varchar(50),
    app_name varchar(128),
    tenant_id varchar(128) DEFAULT '',
    c_desc varchar(256),
    c_use varchar(64),
    effect varchar(64),
    type varchar(64),
    c_schema text,
    encrypted_data_key text NOT NULL DEFAULT '',
    UNIQUE (data_id, group_id, tenant_id)
);

CREATE TABLE config_info_aggr (
    id bigserial PRIMARY KEY,
    data_id varchar(255) NOT NULL,
    group_id varchar(128) NOT NULL,
    datum_id varchar(255) NOT NULL,
    content text NOT NULL,
    gmt_modified timestamp NOT NULL,
    app_name varchar(128),
    tenant_id varchar(128) DEFAULT '',
    UNIQUE (data_id, group_id, tenant_id, datum_id)
);

CREATE TABLE config_info_beta (
    id bigserial PRIMARY KEY,
    data_id varchar(255) NOT NULL,
    group_id varchar(128) NOT NULL,
    app_name varchar(128),
    content text NOT NULL,
    beta_ips varchar(1024),
    md5 varchar(32),
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now(),
    src_user text,
    src_ip varchar(50),
    tenant_id varchar(128) DEFAULT '',
    encrypted_data_key text NOT NULL DEFAULT '',
    UNIQUE (data_id, group_id, tenant_id)
);

CREATE TABLE config_info_tag (
    id bigserial PRIMARY KEY,
    data_id varchar(255) NOT NULL,
    group_id varchar(128) NOT NULL,
    tenant_id varchar(128) DEFAULT '',
    tag_id varchar(128) NOT NULL,
    app_name varchar(128),
    content text NOT NULL,
    md5 varchar(32),
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now(),
    src_user text,
    src_ip varchar(50),
    UNIQUE (data_id, group_id, tenant_id, tag_id)
);

CREATE TABLE config_tags_relation (
    id bigint NOT NULL,
    tag_name varchar(128) NOT NULL,
    tag_type varchar(64),
    data_id varchar(255) NOT NULL,
    group_id varchar(128) NOT NULL,
    tenant_id varchar(128) DEFAULT '',
    nid bigserial PRIMARY KEY,
    UNIQUE (id, tag_name, tag_type)
);

CREATE TABLE group_capacity (
    id bigserial PRIMARY KEY,
    group_id varchar(128) NOT NULL DEFAULT '' UNIQUE,
    quota integer NOT NULL DEFAULT 0,
    usage integer NOT NULL DEFAULT 0,
    max_size integer NOT NULL DEFAULT 0,
    max_aggr_count integer NOT NULL DEFAULT 0,
    max_aggr_size integer NOT NULL DEFAULT 0,
    max_history_count integer NOT NULL DEFAULT 0,
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now()
);

CREATE TABLE his_config_info (
    id bigint NOT NULL,
    nid bigserial PRIMARY KEY,
    data_id varchar(255) NOT NULL,
    group_id varchar(128) NOT NULL,
    app_name varchar(128),
    content text NOT NULL,
    md5 varchar(32),
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now(),
    src_user text,
    src_ip varchar(50),
    op_type char(10),
    tenant_id varchar(128) DEFAULT '',
    encrypted_data_key text NOT NULL DEFAULT ''
);

CREATE TABLE tenant_capacity (
    id bigserial PRIMARY KEY,
    tenant_id varchar(128) NOT NULL DEFAULT '' UNIQUE,
    quota integer NOT NULL DEFAULT 0,
    usage integer NOT NULL DEFAULT 0,
    max_size integer NOT NULL DEFAULT 0,
    max_aggr_count integer NOT NULL DEFAULT 0,
    max_aggr_size integer NOT NULL DEFAULT 0,
    max_history_count integer NOT NULL DEFAULT 0,
    gmt_create timestamp NOT NULL DEFAULT now(),
    gmt_modified timestamp NOT NULL DEFAULT now()
);

CREATE TABLE tenant_info (
    id bigserial PRIMARY KEY,
    kp varchar(128) NOT NULL,
    tenant_id varchar(128) DEFAULT '',
    tenant_name varchar(128) DEFAULT '',
    tenant_desc varchar(256),
    create_source varchar(32),
    gmt_create bigint NOT NULL,
    gmt_modified bigint NOT NULL,
    UNIQUE (kp, tenant_id)
);
