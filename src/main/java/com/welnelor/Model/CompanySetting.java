package com.welnelor.Model;

/**
 * The same setting as CompanySettings, under the name CompanySettingDao hands back to its
 * readers.
 */
public class CompanySetting extends CompanySettings {
}
