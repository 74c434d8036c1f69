-- Stand-in for the database layout of the other (pharmacy) program that Service.Bon.SaveBon
-- (bk53, nameBasePharma) and the pharmacy-database checks of the server work on. That program
-- cannot be had here; run on a company database made by `cn`, this adds the tables and columns
-- that SaveBon reads and writes and that the server recognises such a database by (types read
-- off SaveBon's SQL and beans). Nothing else of that program is known or copied here.
-- The columns of the `cn` layout that SaveBon leaves out, or fills with null, get a default or
-- may be null, so that its inserts pass under the strict mode the JDBC driver sets.

ALTER TABLE entete_mvts
    MODIFY total_march DOUBLE DEFAULT 0,
    MODIFY total_prod DOUBLE DEFAULT 0,
    ADD mode_paiement VARCHAR(50) DEFAULT '',
    ADD libelle_region VARCHAR(100) DEFAULT '',
    ADD Date_mvts DATE,
    ADD UgMega TINYINT(1) DEFAULT 0,
    ADD isAvecTimbre TINYINT(1) DEFAULT 0,
    ADD code_bon_reference VARCHAR(50) DEFAULT '',
    ADD code_reservation VARCHAR(50) DEFAULT '';

-- one row per save or delete of a header: its columns, then who, where and what (maj C, M or S)
CREATE TABLE historique_entete AS SELECT * FROM entete_mvts LIMIT 0;
ALTER TABLE historique_entete
    ADD user VARCHAR(30),
    ADD machine TEXT,
    ADD maj VARCHAR(10);

ALTER TABLE detail_mvts
    MODIFY Libelle TEXT NULL,
    MODIFY prix_ttc DOUBLE DEFAULT 0,
    ADD Stock DOUBLE DEFAULT 0,
    ADD Num_Entree INT DEFAULT 0,
    ADD cmp_ug DOUBLE DEFAULT 0,
    ADD prix_ug DOUBLE DEFAULT 0,
    ADD `order` INT DEFAULT 0,
    ADD Taux_UG DOUBLE DEFAULT 0,
    ADD etat INT DEFAULT 0,
    ADD motif VARCHAR(50) DEFAULT '',
    ADD colla_code VARCHAR(50) DEFAULT '',
    ADD colla_libelle TEXT,
    ADD type_stockage_produit VARCHAR(50) DEFAULT '',
    ADD Prix1 DOUBLE DEFAULT 0,
    ADD Prix2 DOUBLE DEFAULT 0,
    ADD Prix3 DOUBLE DEFAULT 0;

ALTER TABLE historique_detail
    MODIFY libelle TEXT NULL,
    MODIFY prix_ttc DOUBLE DEFAULT 0,
    ADD Valeur DOUBLE DEFAULT 0,
    ADD TVA DOUBLE DEFAULT 0,
    ADD Cmp DOUBLE DEFAULT 0,
    ADD Stock DOUBLE DEFAULT 0,
    ADD Num_Entree INT DEFAULT 0,
    ADD Type_Mvt_ref VARCHAR(10) DEFAULT '',
    ADD cmp_ug DOUBLE DEFAULT 0,
    ADD prix_ug DOUBLE DEFAULT 0;

ALTER TABLE lots
    MODIFY Prix_1 DOUBLE DEFAULT 0,
    MODIFY Prix_2 DOUBLE DEFAULT 0,
    MODIFY Prix_3 DOUBLE DEFAULT 0,
    MODIFY Prix_4 DOUBLE DEFAULT 0,
    MODIFY Prix_5 DOUBLE DEFAULT 0,
    ADD marge DOUBLE DEFAULT 0,
    ADD Marge1 DOUBLE DEFAULT 0,
    ADD Marge2 DOUBLE DEFAULT 0,
    ADD UG DOUBLE DEFAULT 0,
    ADD bloque TINYINT(1) DEFAULT 0,
    ADD date_achat DATE,
    ADD ug_achat DOUBLE DEFAULT 0,
    ADD taux_ug_achat DOUBLE DEFAULT 0,
    ADD ugMega DOUBLE DEFAULT 0;

ALTER TABLE produit
    MODIFY Emplacement VARCHAR(50) NULL,
    MODIFY Type_art VARCHAR(50) NULL,
    MODIFY Substitution VARCHAR(50) NULL,
    MODIFY volume DOUBLE DEFAULT 0,
    MODIFY Prix1 DOUBLE DEFAULT 0,
    MODIFY Prix2 DOUBLE DEFAULT 0,
    MODIFY Prix3 DOUBLE DEFAULT 0,
    MODIFY Prix4 DOUBLE DEFAULT 0,
    MODIFY Prix5 DOUBLE DEFAULT 0,
    MODIFY Prix_Promo DOUBLE DEFAULT 0,
    MODIFY Marge4 DOUBLE DEFAULT 0,
    MODIFY Marge5 DOUBLE DEFAULT 0,
    MODIFY Quantite_colis DOUBLE DEFAULT 0,
    ADD prix_phar DOUBLE DEFAULT 0,
    ADD prix_ppa DOUBLE DEFAULT 0,
    ADD prix_shp DOUBLE DEFAULT 0,
    ADD prix_grossite DOUBLE DEFAULT 0,
    ADD obligatoire TINYINT(1) DEFAULT 0,
    ADD Quotation TINYINT(1) DEFAULT 0,
    ADD pro_importation TINYINT(1) DEFAULT 0,
    ADD taux_rabais DOUBLE DEFAULT 0,
    ADD type_stockage VARCHAR(50) DEFAULT '',
    ADD ug_achat DOUBLE DEFAULT 0,
    ADD colisage VARCHAR(50) DEFAULT '';

ALTER TABLE inventaire_debut
    ADD prix_ug DOUBLE DEFAULT 0;

-- reasons of return lines (joined for BRA documents)
CREATE TABLE Motif (
    Code VARCHAR(50) NOT NULL PRIMARY KEY,
    Description TEXT
);

-- the tables the server recognises such a database by (showDataBasesPharma,
-- isBasePourAutreLogiciel); only their names are looked at
CREATE TABLE region (
    Code VARCHAR(50) NOT NULL PRIMARY KEY,
    Libelle VARCHAR(100)
);
CREATE TABLE supp_bon_commande (
    Code VARCHAR(50) NOT NULL PRIMARY KEY
);
